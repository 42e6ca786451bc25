// Stand-in for com.atlassian.jira.user.util.Users: only what this plug-in calls.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

public final class Users {
    private Users() {
    }

    public static boolean isAnonymous(ApplicationUser user) { return user == null; }
}
