// Stand-in for com.atlassian.jira.util.MessageSet: only what this plug-in calls.
package com.atlassian.jira.util;

public interface MessageSet {
    void addErrorMessage(String message);

    boolean hasAnyErrors();
}
