// Stand-in for com.atlassian.jira.service.util.handler.MessageHandlerContext: only what this plug-in calls.
package com.atlassian.jira.service.util.handler;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.user.ApplicationUser;

import java.io.File;

public interface MessageHandlerContext {
    /** False on a test run: nothing may be changed then. */
    boolean isRealRun();

    MessageHandlerErrorCollector getMonitor();

    Comment createComment(Issue issue, ApplicationUser author, String body, boolean dispatchEvent);

    Issue createIssue(ApplicationUser reporter, MutableIssue issue);

    /** The change item's "to" is the new attachment's id. */
    ChangeItemBean createAttachment(File file, String filename, String contentType, ApplicationUser author, Issue issue);
}
