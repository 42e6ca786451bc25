// Stand-in for com.atlassian.jira.issue.views.util.IssueViewUtil: only what this plug-in calls.
package com.atlassian.jira.issue.views.util;

public interface IssueViewUtil {
}
