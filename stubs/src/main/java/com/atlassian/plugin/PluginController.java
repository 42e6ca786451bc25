// Stand-in for com.atlassian.plugin.PluginController: only what this plug-in calls.
package com.atlassian.plugin;

public interface PluginController {
}
