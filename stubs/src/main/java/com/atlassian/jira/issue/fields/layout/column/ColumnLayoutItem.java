// Stand-in for com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem: only what this plug-in calls.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.NavigableField;
import java.util.Map;

public interface ColumnLayoutItem {
    NavigableField getNavigableField();
    String getHtml(Map<String, Object> displayParams, Issue issue);
}
