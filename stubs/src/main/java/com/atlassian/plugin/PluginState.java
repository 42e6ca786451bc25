// Stand-in for com.atlassian.plugin.PluginState: only what this plug-in calls.
package com.atlassian.plugin;

public enum PluginState {
    ENABLED, DISABLED
}
