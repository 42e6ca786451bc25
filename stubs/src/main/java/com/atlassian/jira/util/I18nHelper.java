// Stand-in for com.atlassian.jira.util.I18nHelper: only what this plug-in calls.
package com.atlassian.jira.util;

public interface I18nHelper {
    String getText(String key);

    String getText(String key, Object... parameters);
}
