// Stand-in for com.atlassian.jira.bc.project.ProjectAction: only what this plug-in calls.
package com.atlassian.jira.bc.project;

public enum ProjectAction {
    EDIT_PROJECT_CONFIG
}
