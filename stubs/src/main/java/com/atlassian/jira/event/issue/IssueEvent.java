// Stand-in for com.atlassian.jira.event.issue.IssueEvent: only what this plug-in calls.
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import java.util.Map;
import org.ofbiz.core.entity.GenericValue;

public class IssueEvent {
    private final Issue issue;
    private final ApplicationUser user;
    private final Comment comment;
    private final GenericValue changeLog;
    private final Map<String, Object> params;
    private final Long eventTypeId;

    public IssueEvent(Issue issue, ApplicationUser user, Comment comment, GenericValue changeLog, Map<String, Object> params, Long eventTypeId) {
        this.issue = issue;
        this.user = user;
        this.comment = comment;
        this.changeLog = changeLog;
        this.params = params;
        this.eventTypeId = eventTypeId;
    }

    public Issue getIssue() { return issue; }

    public Project getProject() { return issue.getProjectObject(); }

    public ApplicationUser getUser() { return user; }

    public Comment getComment() { return comment; }

    public GenericValue getChangeLog() { return changeLog; }

    public Map<String, Object> getParams() { return params; }

    public Long getEventTypeId() { return eventTypeId; }
}
