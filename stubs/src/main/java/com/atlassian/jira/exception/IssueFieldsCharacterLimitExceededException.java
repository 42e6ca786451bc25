// Stand-in for com.atlassian.jira.exception.IssueFieldsCharacterLimitExceededException: only what this plug-in calls.
package com.atlassian.jira.exception;

public class IssueFieldsCharacterLimitExceededException extends RuntimeException {
    public IssueFieldsCharacterLimitExceededException(String message) { super(message); }
}
