// Stand-in for com.atlassian.jira.issue.fields.NavigableField: only what this plug-in calls.
package com.atlassian.jira.issue.fields;

public interface NavigableField extends Field {
}
