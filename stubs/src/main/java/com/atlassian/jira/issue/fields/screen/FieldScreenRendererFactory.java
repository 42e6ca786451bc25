// Stand-in for com.atlassian.jira.issue.fields.screen.FieldScreenRendererFactory: only what this plug-in calls.
package com.atlassian.jira.issue.fields.screen;

public interface FieldScreenRendererFactory {
}
