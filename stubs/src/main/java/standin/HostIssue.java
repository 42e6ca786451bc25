// Stand-in for Jira's issue (MutableIssue): the services hand out copies; a change counts once the issue is stored.
package standin;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HostIssue implements MutableIssue {
    Long id, projectId;
    String key, issueTypeId, summary, description, environment, reporter, resolution;
    final Map<String, Object> values = new LinkedHashMap<>();
    Timestamp created, updated;

    HostIssue copy() {
        HostIssue c = new HostIssue();
        c.id = id; c.projectId = projectId; c.key = key; c.issueTypeId = issueTypeId; c.summary = summary;
        c.description = description; c.environment = environment; c.reporter = reporter; c.resolution = resolution;
        c.values.putAll(values); c.created = created; c.updated = updated;
        return c;
    }

    @Override
    public Long getId() { return id; }

    @Override
    public String getKey() { return key; }

    @Override
    public String getSummary() { return summary; }

    @Override
    public String getDescription() { return description; }

    @Override
    public String getEnvironment() { return environment; }

    @Override
    public Object getCustomFieldValue(CustomField customField) { return values.get(customField.getId()); }

    @Override
    public Project getProjectObject() { return projectId == null ? null : HostJira.projects.get(projectId); }

    @Override
    public Long getProjectId() { return projectId; }

    @Override
    public String getIssueTypeId() { return issueTypeId; }

    @Override
    public ApplicationUser getReporter() { return HostUser.byName(reporter); }

    /**
     * Gives the resolution's name as a plain string, or null when unresolved, unlike Jira, whose
     * issue returns a Resolution object.
     */
    @Override
    public Object getResolution() { return resolution; }

    public Timestamp getCreated() { return created; }

    public Timestamp getUpdated() { return updated; }

    @Override
    public void setProjectObject(Project project) { projectId = project == null ? null : project.getId(); }

    @Override
    public void setIssueTypeId(String issueTypeId) { this.issueTypeId = issueTypeId; }

    @Override
    public void setSummary(String summary) { this.summary = summary; }

    @Override
    public void setReporter(ApplicationUser reporter) { this.reporter = reporter == null ? null : reporter.getName(); }

    @Override
    public void setDescription(String description) { this.description = description; }

    @Override
    public void setEnvironment(String environment) { this.environment = environment; }

    @Override
    public void setCustomFieldValue(CustomField customField, Object value) { values.put(customField.getId(), value); }

    @Override
    public String toString() { return key; }
}
