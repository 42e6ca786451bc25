// Stand-in for com.atlassian.jira.issue.export.customfield.layout.IssueSearchCsvExportLayoutBuilder: only what this plug-in calls.
package com.atlassian.jira.issue.export.customfield.layout;

import com.atlassian.jira.issue.export.FieldExportPart;
import com.atlassian.jira.issue.export.FieldExportParts;
import com.atlassian.jira.issue.fields.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IssueSearchCsvExportLayoutBuilder {
    // per field, per part id: the part's header and the largest value count seen (at least one column)
    private final Map<Field, Map<String, IssueSearchCsvExportLayout.SubFieldLayout>> fields = new LinkedHashMap<>();

    public void registerFieldRepresentation(Field field, FieldExportParts representation) {
        Map<String, IssueSearchCsvExportLayout.SubFieldLayout> parts = fields.computeIfAbsent(field, f -> new LinkedHashMap<>());
        for (FieldExportPart part : representation.getParts()) {
            IssueSearchCsvExportLayout.SubFieldLayout known = parts.get(part.getId());
            int count = (int) Math.max(1, part.getValues().count());
            if (known == null || known.getColumnCount() < count) {
                parts.put(part.getId(), new IssueSearchCsvExportLayout.SubFieldLayout(part.getId(), part.getHeader(), count));
            }
        }
    }

    public IssueSearchCsvExportLayout build() {
        List<IssueSearchCsvExportLayout.FieldLayout> layouts = new ArrayList<>();
        fields.forEach((field, parts) -> layouts.add(new IssueSearchCsvExportLayout.FieldLayout(field, new ArrayList<>(parts.values()))));
        return new IssueSearchCsvExportLayout(layouts);
    }
}
