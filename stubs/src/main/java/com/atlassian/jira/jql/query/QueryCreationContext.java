// Stand-in for com.atlassian.jira.jql.query.QueryCreationContext: only what this plug-in calls.
package com.atlassian.jira.jql.query;

import com.atlassian.jira.user.ApplicationUser;

public interface QueryCreationContext {
    ApplicationUser getApplicationUser();
}
