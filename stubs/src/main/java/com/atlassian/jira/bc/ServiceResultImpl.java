// Stand-in for com.atlassian.jira.bc.ServiceResultImpl: only what this plug-in calls.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public class ServiceResultImpl {
    private final ErrorCollection errorCollection;

    public ServiceResultImpl(ErrorCollection errorCollection) { this.errorCollection = errorCollection; }

    public boolean isValid() { return !errorCollection.hasAnyErrors(); }

    public ErrorCollection getErrorCollection() { return errorCollection; }
}
