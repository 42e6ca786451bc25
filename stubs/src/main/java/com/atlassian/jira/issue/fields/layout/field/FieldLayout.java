// Stand-in for com.atlassian.jira.issue.fields.layout.field.FieldLayout: only what this plug-in calls.
package com.atlassian.jira.issue.fields.layout.field;

import java.util.List;

public interface FieldLayout {
    List<FieldLayoutItem> getFieldLayoutItems();
    String getRendererTypeForField(String fieldId);
}
