// Stand-in for com.atlassian.jira.project.ProjectManager: only what this plug-in calls.
package com.atlassian.jira.project;

import java.util.Collection;
import java.util.List;

public interface ProjectManager {
    Project getProjectObj(Long id);

    Project getProjectObjByKey(String key);

    Project getProjectObjByKeyIgnoreCase(String key);

    List<Project> getProjectObjects();

    List<Project> getProjects();

    Collection<ProjectCategory> getAllProjectCategories();

    ProjectCategory getProjectCategory(Long id);

    ProjectCategory getProjectCategoryForProject(Project project);
}
