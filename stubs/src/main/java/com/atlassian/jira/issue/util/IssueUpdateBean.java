// Stand-in for com.atlassian.jira.issue.util.IssueUpdateBean: only what this plug-in calls.
package com.atlassian.jira.issue.util;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.user.ApplicationUser;
import java.util.Collection;
import java.util.Map;

public class IssueUpdateBean {
    private final Issue changedIssue;
    private final Issue originalIssue;
    private final Long eventTypeId;
    private final ApplicationUser user;
    private Comment comment;
    private Collection<ChangeItemBean> changeItems;
    private boolean dispatchEvent;
    private Map<String, Object> params;

    public IssueUpdateBean(Issue changedIssue, Issue originalIssue, Long eventTypeId, ApplicationUser user) {
        this.changedIssue = changedIssue;
        this.originalIssue = originalIssue;
        this.eventTypeId = eventTypeId;
        this.user = user;
    }

    public Issue getChangedIssue() { return changedIssue; }
    public Issue getOriginalIssue() { return originalIssue; }
    public Long getEventTypeId() { return eventTypeId; }
    public ApplicationUser getUser() { return user; }
    public Comment getComment() { return comment; }
    public void setComment(Comment comment) { this.comment = comment; }
    public Collection<ChangeItemBean> getChangeItems() { return changeItems; }
    public void setChangeItems(Collection<ChangeItemBean> changeItems) { this.changeItems = changeItems; }
    public boolean isDispatchEvent() { return dispatchEvent; }
    public void setDispatchEvent(boolean dispatchEvent) { this.dispatchEvent = dispatchEvent; }
    public Map<String, Object> getParams() { return params; }
    public void setParams(Map<String, Object> params) { this.params = params; }
}
