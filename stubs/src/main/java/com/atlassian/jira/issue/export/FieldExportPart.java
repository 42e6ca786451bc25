// Stand-in for com.atlassian.jira.issue.export.FieldExportPart: only what this plug-in calls.
package com.atlassian.jira.issue.export;

import java.util.List;
import java.util.stream.Stream;

public class FieldExportPart {
    private final String id;
    private final String header;
    private final List<String> values;

    public FieldExportPart(String id, String header, List<String> values) {
        this.id = id;
        this.header = header;
        this.values = values;
    }

    public String getId() { return id; }
    public String getHeader() { return header; }
    public Stream<String> getValues() { return values.stream(); }
}
