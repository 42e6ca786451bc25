// Stand-in for com.atlassian.jira.issue.export.FieldExportPartsBuilder: only what this plug-in calls.
package com.atlassian.jira.issue.export;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FieldExportPartsBuilder {
    private FieldExportPartsBuilder() {
    }

    public static FieldExportParts buildSinglePartRepresentation(String id, String header, Stream<String> values) {
        return new FieldExportParts(List.of(new FieldExportPart(id, header, values.collect(Collectors.toList()))));
    }
}
