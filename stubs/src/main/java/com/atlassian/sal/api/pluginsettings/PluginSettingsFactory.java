// Stand-in for com.atlassian.sal.api.pluginsettings.PluginSettingsFactory: only what this plug-in calls.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory {
}
