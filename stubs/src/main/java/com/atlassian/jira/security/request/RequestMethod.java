// Stand-in for com.atlassian.jira.security.request.RequestMethod: only what this plug-in calls.
package com.atlassian.jira.security.request;

public enum RequestMethod {
    GET, POST, DELETE
}
