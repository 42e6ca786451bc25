// Stand-in for com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem: only what this plug-in calls.
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutItem {
    String getRendererType();
}
