// Stand-in for com.atlassian.jira.issue.search.SearchResults: only what this plug-in calls.
package com.atlassian.jira.issue.search;

import java.util.List;

public interface SearchResults<T> {
    List<T> getResults();
}
