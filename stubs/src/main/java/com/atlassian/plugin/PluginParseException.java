// Stand-in for com.atlassian.plugin.PluginParseException: only what this plug-in calls.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {
}
