// Stand-in for com.atlassian.jira.web.action.JiraWebActionSupport: only what this plug-in and its views call.
package com.atlassian.jira.web.action;

import java.util.ArrayList;
import java.util.Collection;

public abstract class JiraWebActionSupport {
    public static final String SUCCESS = "success";

    private final Collection<String> errorMessages = new ArrayList<>();

    /** The action run without a command. */
    public String execute() throws Exception { return SUCCESS; }

    public String doDefault() throws Exception { return SUCCESS; }

    public void addErrorMessage(String message) { errorMessages.add(message); }

    public Collection<String> getErrorMessages() { return errorMessages; }

    /** The page's atl_token for its forms. */
    public String getXsrfToken() { return standin.Xsrf.token(standin.Login.current()); }
}
