// Stand-in for com.atlassian.jira.util.JiraDurationUtils: only what this plug-in calls.
package com.atlassian.jira.util;

public interface JiraDurationUtils {
}
