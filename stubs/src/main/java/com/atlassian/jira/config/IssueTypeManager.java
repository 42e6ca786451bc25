// Stand-in for com.atlassian.jira.config.IssueTypeManager: only what this plug-in calls.
package com.atlassian.jira.config;

public interface IssueTypeManager {
}
