// Stand-in for com.atlassian.jira.issue.fields.FieldManager: only what this plug-in calls.
package com.atlassian.jira.issue.fields;

public interface FieldManager {
}
