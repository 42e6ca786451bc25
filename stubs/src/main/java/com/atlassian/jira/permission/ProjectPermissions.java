// Stand-in for com.atlassian.jira.permission.ProjectPermissions: only what this plug-in calls.
package com.atlassian.jira.permission;

public enum ProjectPermissions {
    ADMINISTER_PROJECTS, BROWSE_PROJECTS, CREATE_ISSUES
}
