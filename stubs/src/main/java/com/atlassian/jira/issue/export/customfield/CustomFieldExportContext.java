// Stand-in for com.atlassian.jira.issue.export.customfield.CustomFieldExportContext: only what this plug-in calls.
package com.atlassian.jira.issue.export.customfield;

public interface CustomFieldExportContext {
    String getDefaultColumnHeader();
}
