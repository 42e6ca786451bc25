// Stand-in for com.atlassian.jira.util.BuildUtilsInfo: only what this plug-in calls.
package com.atlassian.jira.util;

public interface BuildUtilsInfo {
}
