// Stand-in for com.atlassian.jira.permission.GlobalPermissionKey: only what this plug-in calls.
package com.atlassian.jira.permission;

public enum GlobalPermissionKey {
    SYSTEM_ADMIN, USER_PICKER
}
