// Stand-in for com.atlassian.jira.issue.search.SearchRequest: only what this plug-in calls.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public interface SearchRequest {
    Query getQuery();
    char getCsvDelimiter();
}
