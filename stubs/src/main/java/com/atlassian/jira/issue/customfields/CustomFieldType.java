// Stand-in for com.atlassian.jira.issue.customfields.CustomFieldType: only what this plug-in calls.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

public interface CustomFieldType<T, S> {
    T getValueFromIssue(CustomField field, Issue issue);
}
