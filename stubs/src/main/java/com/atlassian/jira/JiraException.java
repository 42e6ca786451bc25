// Stand-in for com.atlassian.jira.JiraException: only what this plug-in calls.
package com.atlassian.jira;

public class JiraException extends Exception {
    public JiraException(String message) { super(message); }

    public JiraException(String message, Throwable cause) { super(message, cause); }
}
