// Stand-in for com.atlassian.jira.web.component.IssueTableLayoutBean: only what this plug-in calls.
package com.atlassian.jira.web.component;

import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import java.util.List;

public class IssueTableLayoutBean {
    private final List<ColumnLayoutItem> columns;

    public IssueTableLayoutBean(List<ColumnLayoutItem> columns) { this.columns = columns; }

    public List<ColumnLayoutItem> getColumns() { return columns; }
}
