// Stand-in for com.atlassian.jira.issue.IssueFactory: only what this plug-in calls.
package com.atlassian.jira.issue;

import org.apache.lucene.document.Document;

public interface IssueFactory {
    MutableIssue getIssue();
    Issue getIssue(Document document);
}
