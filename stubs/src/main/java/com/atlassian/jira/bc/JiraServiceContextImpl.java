// Stand-in for com.atlassian.jira.bc.JiraServiceContextImpl: only what this plug-in calls.
package com.atlassian.jira.bc;

import com.atlassian.jira.user.ApplicationUser;

public class JiraServiceContextImpl implements JiraServiceContext {
    private final ApplicationUser user;

    public JiraServiceContextImpl(ApplicationUser user) { this.user = user; }

    public ApplicationUser getLoggedInUser() { return user; }
}
