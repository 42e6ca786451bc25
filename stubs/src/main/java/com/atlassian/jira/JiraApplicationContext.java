// Stand-in for com.atlassian.jira.JiraApplicationContext: only what this plug-in calls.
package com.atlassian.jira;

public interface JiraApplicationContext {
}
