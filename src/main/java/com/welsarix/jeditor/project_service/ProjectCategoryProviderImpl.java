/*
 * Builds and caches one list of every project's key, id and category id, read from Jira's project
 * manager and shared by all instances through a static field. getAllCategories fills the cache on
 * first use and updateCategories rebuilds it. Both run under one static lock, so a caller waiting
 * on the lock never receives the list while it is being filled.
 */
package com.welsarix.jeditor.project_service;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;

import java.util.ArrayList;
import java.util.List;

public class ProjectCategoryProviderImpl implements ProjectCategoryProvider{

    private final ProjectManager projectManager;

    public static List<ProjectBean> projectsAndCategories = null;

    private static final Object projectsAndCategoriesLock = new Object();

    public ProjectCategoryProviderImpl(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    @Override
    public List<ProjectBean> getAllCategories() {
        synchronized (projectsAndCategoriesLock) {
            // A null list means it has never been built; an empty list counts as built and is
            // returned as is.
            if (projectsAndCategories == null) {
                updateCategories();
            }
            return projectsAndCategories;
        }
    }

    @Override
    public void updateCategories() {
        synchronized (projectsAndCategoriesLock) {
            projectsAndCategories = new ArrayList<>();
            List<Project> projects = projectManager.getProjects();

            for (Project project : projects) {
                ProjectCategory category = projectManager.getProjectCategoryForProject(project);
                // A project without a category gets -1, so every bean carries a non-null category
                // id.
                Long categoryId = (category != null) ? category.getId() : -1L;
                projectsAndCategories.add(new ProjectBean(project.getKey(), project.getId(),categoryId));
            }
        }
    }

}
