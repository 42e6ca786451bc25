// Stand-in for com.atlassian.jira.issue.customfields.impl.TextAreaCFType: only what this plug-in calls.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

public class TextAreaCFType implements CustomFieldType<String, String> {
    public String getValueFromIssue(CustomField field, Issue issue) {
        // Jira reads the stored value, not issue.getCustomFieldValue.
        Object value = issue.getCustomFieldValue(field);
        return value == null ? null : value.toString();
    }
}
