// Stand-in for com.atlassian.jira.issue.search.SearchProvider: only what this plug-in calls.
package com.atlassian.jira.issue.search;

public interface SearchProvider {
}
