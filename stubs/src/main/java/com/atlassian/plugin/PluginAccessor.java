// Stand-in for com.atlassian.plugin.PluginAccessor: only what this plug-in calls.
package com.atlassian.plugin;

public interface PluginAccessor {
    Plugin getPlugin(String key);
}
