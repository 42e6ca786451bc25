// Stand-in for com.atlassian.jira.web.FieldVisibilityManager: only what this plug-in calls.
package com.atlassian.jira.web;

public interface FieldVisibilityManager {
}
