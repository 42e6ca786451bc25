// Stand-in for com.atlassian.jira.config.properties.ApplicationProperties: only what this plug-in calls.
package com.atlassian.jira.config.properties;

public interface ApplicationProperties {
    boolean getOption(String key);

    String getEncoding();

    String getContentType();

    String getString(String key);

    String getText(String key);
}
