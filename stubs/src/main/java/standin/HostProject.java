// Stand-in for Jira's project (Project): key, name, lead, category, issue types, field layout and the groups that may browse it.
package standin;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds fixed project details; unlike Jira, getIssueTypes returns every issue type in the instance
 * rather than only those of the project's own issue type scheme.
 */
public final class HostProject implements Project {
    private final Long id;
    private final String key, name, lead, fieldLayout;
    private final Long categoryId;
    private final List<String> browseGroups;
    /** The number of the project's last issue key. */
    final AtomicLong counter = new AtomicLong();

    public HostProject(Long id, String key, String name, String lead, Long categoryId, String fieldLayout, List<String> browseGroups) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.lead = lead;
        this.categoryId = categoryId;
        this.fieldLayout = fieldLayout;
        this.browseGroups = List.copyOf(browseGroups);
    }

    @Override
    public Long getId() { return id; }

    @Override
    public String getKey() { return key; }

    @Override
    public String getOriginalKey() { return key; }

    @Override
    public String getName() { return name; }

    @Override
    public Collection<IssueType> getIssueTypes() { return new ArrayList<>(HostJira.issueTypes.values()); }

    @Override
    public ProjectCategory getProjectCategoryObject() { return categoryId == null ? null : HostJira.categories.get(categoryId); }

    public String getLead() { return lead; }

    public String getFieldLayout() { return fieldLayout; }

    public List<String> getBrowseGroups() { return browseGroups; }
}
