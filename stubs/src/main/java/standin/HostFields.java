// Stand-in for Jira's CustomFieldManager, FieldManager, FieldLayoutManager, IssueTypeManager, ConstantsManager, RendererManager and JsonEntityPropertyManager.
package standin;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.entity.property.EntityProperty;
import com.atlassian.jira.entity.property.JsonEntityPropertyManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.renderer.text.DefaultTextRenderer;
import com.atlassian.jira.issue.fields.renderer.wiki.AtlassianWikiRenderer;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class HostFields implements CustomFieldManager, FieldManager, FieldLayoutManager, IssueTypeManager, ConstantsManager,
        RendererManager, JsonEntityPropertyManager {
    private static final HostFieldLayout DEFAULT = new HostFieldLayout(Map.of());

    @Override
    public List<CustomField> getCustomFieldObjects() { return new ArrayList<>(HostJira.customFields.values()); }

    @Override
    public List<CustomField> getCustomFieldObjects(Issue issue) {
        // Only the issue's project decides which fields apply here; in Jira a custom field's
        // context can also limit it to certain issue types.
        return HostJira.customFields.values().stream().filter(f -> f.appliesTo(issue.getProjectId())).collect(Collectors.toList());
    }

    @Override
    public CustomField getCustomFieldObject(String id) { return id == null ? null : HostJira.customFields.get(id); }

    @Override
    public Collection<CustomField> getCustomFieldObjectsByName(String name) {
        return HostJira.customFields.values().stream().filter(f -> f.getName().equals(name)).collect(Collectors.toList());
    }

    @Override
    public FieldLayout getFieldLayout(Issue issue) { return layout(issue == null ? null : issue.getProjectObject()); }

    @Override
    public Set<FieldLayout> getUniqueFieldLayouts(Project project) { return new LinkedHashSet<>(List.of(layout(project))); }

    /** The project's field layout from the seed; a project without one gets a layout of plain text renderers. */
    private static FieldLayout layout(Project project) {
        String name = project instanceof HostProject ? ((HostProject) project).getFieldLayout() : null;
        return name == null ? DEFAULT : HostJira.layouts.getOrDefault(name, DEFAULT);
    }

    @Override
    public Collection<IssueType> getAllIssueTypeObjects() { return new ArrayList<>(HostJira.issueTypes.values()); }

    @Override
    public IssueType getIssueType(String id) { return id == null ? null : HostJira.issueTypes.get(id); }

    /** Plain text through DefaultTextRenderer, a <jira-renderer> module's type through that module, anything else as wiki markup. */
    @Override
    public String getRenderedContent(String rendererType, String value, IssueRenderContext context) {
        if (HostFieldLayout.TEXT.equals(rendererType)) return new DefaultTextRenderer().render(value, context);
        JiraRendererPlugin renderer = rendererType == null ? null : HostJira.renderers.get(rendererType);
        if (renderer != null) return renderer.render(value, context);
        return new AtlassianWikiRenderer(Services.get(EventPublisher.class), Services.get(ApplicationProperties.class),
                Services.get(VelocityRequestContextFactory.class), Services.get(FeatureManager.class)).render(value, context);
    }

    @Override
    public EntityProperty get(String entityName, Long entityId, String key) {
        String json = HostJira.properties.get(entityName + "/" + entityId + "/" + key);
        return json == null ? null : () -> json;
    }
}
