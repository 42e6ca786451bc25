// Stand-in for com.atlassian.jira.project.ProjectCategory: only what this plug-in calls.
package com.atlassian.jira.project;

public interface ProjectCategory {
    Long getId();

    String getName();

    String getDescription();
}
