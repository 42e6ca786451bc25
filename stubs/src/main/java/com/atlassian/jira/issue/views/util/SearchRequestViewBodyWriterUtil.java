// Stand-in for com.atlassian.jira.issue.views.util.SearchRequestViewBodyWriterUtil: only what this plug-in calls.
package com.atlassian.jira.issue.views.util;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.web.bean.PagerFilter;
import java.util.List;

public interface SearchRequestViewBodyWriterUtil {
    List<Integer> searchAndSort(SearchRequest searchRequest, PagerFilter pagerFilter) throws SearchException;
}
