// Stand-in for com.atlassian.jira.issue.search.SearchException: only what this plug-in calls.
package com.atlassian.jira.issue.search;

public class SearchException extends Exception {
}
