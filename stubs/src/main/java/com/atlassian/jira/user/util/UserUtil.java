// Stand-in for com.atlassian.jira.user.util.UserUtil: only what this plug-in calls.
package com.atlassian.jira.user.util;

import java.util.SortedSet;

public interface UserUtil {
    SortedSet<String> getGroupNamesForUser(String userName);
}
