// Stand-in for com.atlassian.jira.web.action.JiraWebActionSupport: only what this plug-in calls.
package com.atlassian.jira.web.action;

import java.util.ArrayList;
import java.util.Collection;

public abstract class JiraWebActionSupport {
    public static final String SUCCESS = "success";

    private final Collection<String> errorMessages = new ArrayList<>();

    public String doDefault() throws Exception { return SUCCESS; }

    public void addErrorMessage(String message) { errorMessages.add(message); }

    public Collection<String> getErrorMessages() { return errorMessages; }

    public boolean hasAnyErrors() { return !errorMessages.isEmpty(); }
}
