// Stand-in for Jira's custom field (CustomField): "textarea" fields are TextAreaCFType, other text fields RenderableTextCFType.
package standin;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.RenderableTextCFType;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.issue.fields.renderer.RenderableField;
import com.atlassian.jira.project.Project;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class HostCustomField implements CustomField, NavigableField, RenderableField {
    private final String id, name;
    private final CustomFieldType<String, String> type;
    private final List<String> projectKeys;

    HostCustomField(String id, String name, String type, List<String> projectKeys) {
        this.id = id;
        this.name = name;
        this.type = "textarea".equals(type) ? new TextAreaCFType() : new RenderableTextCFType();
        this.projectKeys = projectKeys == null ? List.of() : List.copyOf(projectKeys);
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public CustomFieldType<?, ?> getCustomFieldType() { return type; }

    @Override
    public boolean isAllProjects() { return projectKeys.isEmpty(); }

    @Override
    public List<Project> getAssociatedProjectObjects() {
        return projectKeys.stream().map(HostJira::project).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public String getValueFromIssue(Issue issue) { return type.getValueFromIssue(this, issue); }

    @Override
    public boolean isRenderable() { return true; }

    boolean appliesTo(Long projectId) {
        return isAllProjects() || getAssociatedProjectObjects().stream().anyMatch(p -> p.getId().equals(projectId));
    }
}
