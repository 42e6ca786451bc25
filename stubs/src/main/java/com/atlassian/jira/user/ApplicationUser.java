// Stand-in for com.atlassian.jira.user.ApplicationUser: only what this plug-in calls.
package com.atlassian.jira.user;

public interface ApplicationUser {
    Long getId();

    String getName();

    String getUsername();

    String getDisplayName();

    String getEmailAddress();
}
