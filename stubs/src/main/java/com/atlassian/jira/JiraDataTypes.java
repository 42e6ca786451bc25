// Stand-in for com.atlassian.jira.JiraDataTypes: only what this plug-in calls.
package com.atlassian.jira;

public enum JiraDataTypes implements JiraDataType {
    ISSUE
}
