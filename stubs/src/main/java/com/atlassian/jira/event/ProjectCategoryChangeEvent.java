// Stand-in for com.atlassian.jira.event.ProjectCategoryChangeEvent: only what this plug-in calls.
package com.atlassian.jira.event;

public class ProjectCategoryChangeEvent {
}
