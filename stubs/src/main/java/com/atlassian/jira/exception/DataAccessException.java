// Stand-in for com.atlassian.jira.exception.DataAccessException: only what this plug-in calls.
package com.atlassian.jira.exception;

public class DataAccessException extends RuntimeException {
    public DataAccessException(String message, Throwable cause) { super(message, cause); }
}
