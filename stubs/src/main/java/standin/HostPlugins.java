// Stand-in for Jira's plug-in system (PluginAccessor, PluginController): this plug-in and the service-desk plug-in, enabled until the plug-ins route switches one.
package standin;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.PluginState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HostPlugins implements PluginAccessor, PluginController {
    public static final String SERVICE_DESK = "com.atlassian.servicedesk";
    /** The installed plug-ins by key and their state. */
    private final Map<String, PluginState> states = new ConcurrentHashMap<>();

    public HostPlugins(Host host) {
        states.put(host.plugin.key(), PluginState.ENABLED);
        states.put(SERVICE_DESK, PluginState.ENABLED);
    }

    @Override
    public Plugin getPlugin(String key) {
        return states.containsKey(key) ? () -> states.get(key) : null;
    }

    /** Enables or disables an installed plug-in; false when none has this key. */
    boolean setEnabled(String key, boolean enabled) {
        return states.computeIfPresent(key, (k, state) -> enabled ? PluginState.ENABLED : PluginState.DISABLED) != null;
    }
}
