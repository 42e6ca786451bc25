// Stand-in for com.atlassian.jira.plugin.searchrequestview.RequestHeaders: only what this plug-in calls.
package com.atlassian.jira.plugin.searchrequestview;

public interface RequestHeaders {
    void setHeader(String name, String value);
}
