// Stand-in for com.atlassian.jira.issue.util.IssueUpdater: only what this plug-in calls.
package com.atlassian.jira.issue.util;

import com.atlassian.jira.JiraException;

public interface IssueUpdater {
    void doUpdate(IssueUpdateBean issueUpdateBean, boolean generateChangeItems) throws JiraException;
}
