// Stand-in for com.atlassian.jira.issue.export.FieldExportParts: only what this plug-in calls.
package com.atlassian.jira.issue.export;

import java.util.List;
import java.util.Optional;

public class FieldExportParts {
    private final List<FieldExportPart> parts;

    public FieldExportParts(List<FieldExportPart> parts) {
        this.parts = parts;
    }

    public List<FieldExportPart> getParts() { return parts; }

    public Optional<FieldExportPart> getPartWithId(String id) {
        return parts.stream().filter(part -> part.getId().equals(id)).findFirst();
    }
}
