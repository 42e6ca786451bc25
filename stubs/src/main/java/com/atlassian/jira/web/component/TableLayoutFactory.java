// Stand-in for com.atlassian.jira.web.component.TableLayoutFactory: only what this plug-in calls.
package com.atlassian.jira.web.component;

import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;
import java.util.List;

public interface TableLayoutFactory {
    IssueTableLayoutBean getStandardExcelLayout(SearchRequest searchRequest, ApplicationUser user);

    List<Field> getCurrentUserCsvColumnsFields(SearchRequest searchRequest, ApplicationUser user);
}
