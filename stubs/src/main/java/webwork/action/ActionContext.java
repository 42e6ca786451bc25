// Stand-in for webwork.action.ActionContext: only what this plug-in calls.
package webwork.action;

import java.util.Collections;
import java.util.Map;

// The host sets the current request's parameters for the thread that runs the action.
public final class ActionContext {
    private static final ThreadLocal<Map<String, String[]>> PARAMETERS = new ThreadLocal<>();

    private ActionContext() {
    }

    public static Map<String, String[]> getParameters() {
        Map<String, String[]> parameters = PARAMETERS.get();
        return parameters == null ? Collections.emptyMap() : parameters;
    }

    public static void setParameters(Map<String, String[]> parameters) {
        PARAMETERS.set(parameters);
    }
}
