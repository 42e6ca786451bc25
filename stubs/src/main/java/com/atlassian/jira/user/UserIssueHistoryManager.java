// Stand-in for com.atlassian.jira.user.UserIssueHistoryManager: only what this plug-in calls.
package com.atlassian.jira.user;

public interface UserIssueHistoryManager {
}
