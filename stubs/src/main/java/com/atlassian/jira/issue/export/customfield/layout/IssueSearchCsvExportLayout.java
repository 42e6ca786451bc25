// Stand-in for com.atlassian.jira.issue.export.customfield.layout.IssueSearchCsvExportLayout: only what this plug-in calls.
package com.atlassian.jira.issue.export.customfield.layout;

import com.atlassian.jira.issue.fields.Field;
import java.util.List;

public class IssueSearchCsvExportLayout {
    private final List<FieldLayout> fieldLayouts;

    IssueSearchCsvExportLayout(List<FieldLayout> fieldLayouts) {
        this.fieldLayouts = fieldLayouts;
    }

    public List<FieldLayout> getFieldLayouts() { return fieldLayouts; }

    public static class FieldLayout {
        private final Field field;
        private final List<SubFieldLayout> subFields;

        FieldLayout(Field field, List<SubFieldLayout> subFields) {
            this.field = field;
            this.subFields = subFields;
        }

        public Field getField() { return field; }
        public List<SubFieldLayout> getSubFields() { return subFields; }
    }

    public static class SubFieldLayout {
        private final String fieldItemId;
        private final String columnHeader;
        private final int columnCount;

        SubFieldLayout(String fieldItemId, String columnHeader, int columnCount) {
            this.fieldItemId = fieldItemId;
            this.columnHeader = columnHeader;
            this.columnCount = columnCount;
        }

        public String getFieldItemId() { return fieldItemId; }
        public String getColumnHeader() { return columnHeader; }
        public int getColumnCount() { return columnCount; }
    }
}
