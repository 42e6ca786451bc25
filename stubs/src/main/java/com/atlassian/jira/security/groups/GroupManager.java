// Stand-in for com.atlassian.jira.security.groups.GroupManager: only what this plug-in calls.
package com.atlassian.jira.security.groups;

public interface GroupManager {
}
