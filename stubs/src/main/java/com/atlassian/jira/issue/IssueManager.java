// Stand-in for com.atlassian.jira.issue.IssueManager: only what this plug-in calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.exception.IssueFieldsCharacterLimitExceededException;
import com.atlassian.jira.user.ApplicationUser;
import org.ofbiz.core.entity.GenericEntityException;

public interface IssueManager {
    MutableIssue getIssueObject(Long id);
    MutableIssue getIssueObject(String key);
    Issue getIssueByCurrentKey(String key);
    boolean isExistingIssueKey(String key) throws GenericEntityException;
    Issue updateIssue(ApplicationUser user, MutableIssue issue, EventDispatchOption dispatchOption, boolean sendMail)
            throws IssueFieldsCharacterLimitExceededException;
}
