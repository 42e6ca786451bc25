// Stand-in for com.atlassian.plugin.Plugin: only what this plug-in calls.
package com.atlassian.plugin;

public interface Plugin {
    PluginState getPluginState();
}
