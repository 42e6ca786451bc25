// Stand-in for com.atlassian.jira.issue.issuetype.IssueType: only what this plug-in calls.
package com.atlassian.jira.issue.issuetype;

public interface IssueType {
    String getId();
    String getName();
}
