// Stand-in for com.atlassian.jira.plugin.webfragment.model.JiraHelper: only what this plug-in calls.
package com.atlassian.jira.plugin.webfragment.model;

public class JiraHelper {
}
