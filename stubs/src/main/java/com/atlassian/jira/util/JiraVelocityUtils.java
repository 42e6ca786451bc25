// Stand-in for com.atlassian.jira.util.JiraVelocityUtils: only what this plug-in calls.
package com.atlassian.jira.util;

import com.atlassian.jira.security.JiraAuthenticationContext;
import java.util.HashMap;
import java.util.Map;

public final class JiraVelocityUtils {
    private JiraVelocityUtils() {
    }

    /**
     * Adds only authcontext and i18n here; Jira's version puts further default entries in the map.
     */
    public static Map<String, Object> getDefaultVelocityParams(Map<String, Object> startingParams, JiraAuthenticationContext authenticationContext) {
        Map<String, Object> params = new HashMap<>(startingParams);
        params.put("authcontext", authenticationContext);
        params.put("i18n", authenticationContext.getI18nHelper());
        return params;
    }
}
