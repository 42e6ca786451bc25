// Stand-in for com.atlassian.jira.exception.PermissionException: only what this plug-in calls.
package com.atlassian.jira.exception;

public class PermissionException extends RuntimeException {
    public PermissionException(String message) { super(message); }
}
