// Stand-in for com.atlassian.jira.issue.fields.rest.json.beans.IssueLinksBeanBuilderFactory: only what this plug-in calls.
package com.atlassian.jira.issue.fields.rest.json.beans;

public interface IssueLinksBeanBuilderFactory {
}
