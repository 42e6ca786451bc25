// Stand-in for com.atlassian.jira.issue.export.ExportableSystemField: only what this plug-in calls.
package com.atlassian.jira.issue.export;

import com.atlassian.jira.issue.Issue;

public interface ExportableSystemField {
    FieldExportParts getRepresentationFromIssue(Issue issue);
}
