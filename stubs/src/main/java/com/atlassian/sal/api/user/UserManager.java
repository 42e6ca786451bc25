// Stand-in for com.atlassian.sal.api.user.UserManager: only what this plug-in calls.
package com.atlassian.sal.api.user;

import javax.servlet.http.HttpServletRequest;

public interface UserManager {
    String getRemoteUsername(HttpServletRequest request);
}
