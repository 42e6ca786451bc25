/*
 * Web condition that shows an item only when the application option named in its configuration is
 * enabled. `init` must run before `shouldDisplay`, because `init` stores the option key.
 */
package com.welsarix.jeditor.export.html;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

/**
 * Check if application property has a value (set) or not (not set)
 *
 */
public class IsApplicationPropertySetCondition implements Condition {

    private final ApplicationProperties applicationProperties;
    private String property;

    public IsApplicationPropertySetCondition(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
        property = params.get("property");
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        // The render context is ignored, so the answer depends only on the key stored by `init`.
        return applicationProperties.getOption(property);
    }
}
