// Stand-in for com.atlassian.jira.application.ApplicationKeys: only what this plug-in calls.
package com.atlassian.jira.application;

public final class ApplicationKeys {
    public static final String CORE = "jira-core";

    private ApplicationKeys() {
    }
}
