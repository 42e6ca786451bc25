// Stand-in for com.atlassian.jira.issue.changehistory.ChangeHistory: only what this plug-in calls.
package com.atlassian.jira.issue.changehistory;

import com.atlassian.jira.issue.history.ChangeItemBean;
import java.util.List;

public interface ChangeHistory {
    List<ChangeItemBean> getChangeItemBeans();
}
