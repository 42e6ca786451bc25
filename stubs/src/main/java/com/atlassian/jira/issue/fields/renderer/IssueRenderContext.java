// Stand-in for com.atlassian.jira.issue.fields.renderer.IssueRenderContext: only what this plug-in calls.
package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.issue.Issue;

public class IssueRenderContext {
    private final Issue issue;

    public IssueRenderContext(Issue issue) {
        this.issue = issue;
    }

    public Issue getIssue() { return issue; }
}
