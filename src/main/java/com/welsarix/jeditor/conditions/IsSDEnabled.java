/*
 * Acts as a web condition that shows a fragment only while the plugin keyed
 * "com.atlassian.servicedesk" is installed and enabled; it ignores the render context.
 */
package com.welsarix.jeditor.conditions;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.PluginState;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

public class IsSDEnabled implements Condition {
    /** {@inheritDoc} */
    @Override
    public void init(Map<String, String> map) throws PluginParseException {
    }

    /** {@inheritDoc} */
    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        PluginAccessor pluginAccessor = ComponentAccessor.getPluginAccessor();
        Plugin serviceDeskPlugin = pluginAccessor.getPlugin("com.atlassian.servicedesk");

        // A null lookup means the plugin is not installed, and any state other than ENABLED also
        // yields false.
        return serviceDeskPlugin != null && serviceDeskPlugin.getPluginState() == PluginState.ENABLED;
    }

}
