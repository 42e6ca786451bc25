// Stand-in for com.atlassian.jira.issue.changehistory.ChangeHistoryManager: only what this plug-in calls.
package com.atlassian.jira.issue.changehistory;

import com.atlassian.jira.issue.Issue;
import java.util.List;

public interface ChangeHistoryManager {
    List<ChangeHistory> getChangeHistories(Issue issue);
}
