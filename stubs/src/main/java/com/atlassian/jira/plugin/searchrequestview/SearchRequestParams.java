// Stand-in for com.atlassian.jira.plugin.searchrequestview.SearchRequestParams: only what this plug-in calls.
package com.atlassian.jira.plugin.searchrequestview;

import com.atlassian.jira.web.bean.PagerFilter;

public interface SearchRequestParams {
    String getUserAgent();

    PagerFilter getPagerFilter();
}
