// Stand-in for com.atlassian.jira.bc.JiraServiceContext: only what this plug-in calls.
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;

public interface JiraServiceContext {
    ApplicationUser getLoggedInUser();
}
