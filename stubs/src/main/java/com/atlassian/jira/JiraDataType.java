// Stand-in for com.atlassian.jira.JiraDataType: only what this plug-in calls.
package com.atlassian.jira;

public interface JiraDataType {
}
