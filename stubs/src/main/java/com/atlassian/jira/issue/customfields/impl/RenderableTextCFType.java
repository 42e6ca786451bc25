// Stand-in for com.atlassian.jira.issue.customfields.impl.RenderableTextCFType: only what this plug-in calls.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

public class RenderableTextCFType implements CustomFieldType<String, String> {
    public String getValueFromIssue(CustomField field, Issue issue) {
        // Reads issue.getCustomFieldValue; Jira's type reads the stored value.
        Object value = issue.getCustomFieldValue(field);
        return value == null ? null : value.toString();
    }
}
