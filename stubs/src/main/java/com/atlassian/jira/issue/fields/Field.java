// Stand-in for com.atlassian.jira.issue.fields.Field: only what this plug-in calls.
package com.atlassian.jira.issue.fields;

public interface Field {
    String getId();
    String getName();
}
