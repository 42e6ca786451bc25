// Stand-in for com.atlassian.jira.application.ApplicationAuthorizationService: only what this plug-in calls.
package com.atlassian.jira.application;

import com.atlassian.jira.user.ApplicationUser;

public interface ApplicationAuthorizationService {
    boolean canUseApplication(ApplicationUser user, String applicationKey);
}
