// Stand-in for com.atlassian.jira.issue.search.SearchProviderFactory: only what this plug-in calls.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.index.ManagedIndexSearcher;

public interface SearchProviderFactory {
    ManagedIndexSearcher getSearcher(String name);
}
