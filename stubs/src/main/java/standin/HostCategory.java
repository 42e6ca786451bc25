// Stand-in for Jira's project category (ProjectCategory) from the seed data.
package standin;

import com.atlassian.jira.project.ProjectCategory;

public final class HostCategory implements ProjectCategory {
    private final Long id;
    private final String name, description;

    public HostCategory(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override
    public Long getId() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public String getDescription() { return description; }
}
