// Stand-in for com.atlassian.jira.security.PermissionManager: only what this plug-in calls.
package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface PermissionManager {
    boolean hasPermission(ProjectPermissions permission, Project project, ApplicationUser user);

    boolean hasPermission(ProjectPermissions permission, Issue issue, ApplicationUser user);

    boolean hasPermission(int permissionId, Issue issue, ApplicationUser user);
}
