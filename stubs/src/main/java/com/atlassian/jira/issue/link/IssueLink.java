// Stand-in for com.atlassian.jira.issue.link.IssueLink: only what this plug-in calls.
package com.atlassian.jira.issue.link;

public interface IssueLink {
}
