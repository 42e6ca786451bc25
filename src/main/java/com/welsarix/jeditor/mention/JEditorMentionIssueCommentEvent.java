/*
 * Carries everything the issue mention event does, plus the comment. The mailer uses that comment
 * to point its link at the comment itself, and a listener for the parent type receives these
 * events too.
 */
package com.welsarix.jeditor.mention;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Set;

/**
 * Published when a comment mentions users.
 */
public class JEditorMentionIssueCommentEvent extends JEditorMentionIssueEvent
{
    private final Comment comment;

    public JEditorMentionIssueCommentEvent(Issue issue, ApplicationUser fromUser, Set<ApplicationUser> toUsers, String mentionText, String fieldId, Set<NotificationRecipient> currentRecipients, Comment comment)
    {
        super(issue, fromUser, toUsers, mentionText, fieldId, currentRecipients);
        // May be null; the mailer then links to the issue only.
        this.comment = comment;
    }

    public Comment getComment()
    {
        return comment;
    }
}
