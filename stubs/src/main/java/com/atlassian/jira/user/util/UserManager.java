// Stand-in for com.atlassian.jira.user.util.UserManager: only what this plug-in calls.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

public interface UserManager {
    ApplicationUser getUserByName(String userName);

    ApplicationUser getUserByKey(String userKey);
}
