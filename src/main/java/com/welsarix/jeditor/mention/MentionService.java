package com.welsarix.jeditor.mention;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Set;

/**
 * Mention related service interface
 *
 * @see JEditorMentionIssueCommentEvent
 * @see JEditorMentionIssueEvent
 */
@PublicApi
public interface MentionService
{
    /**
     * When originalComment is not null, users already mentioned in its body are not notified
     * again.
     */
    void sendCommentMentions(ApplicationUser remoteUser, Set<NotificationRecipient> currentRecipients, Issue issue, Comment comment, Comment originalComment);

    /**
     * The comment may be null; when it is present, its mentions are sent as those of a new
     * comment.
     */
    void sendIssueEditMentions(ApplicationUser remoteUser, final Set<NotificationRecipient> currentRecipients, Issue issue, Comment comment);

    /**
     * Covers the description and text-area custom fields of a newly created issue.
     */
    void sendIssueCreateMentions(ApplicationUser remoteUser, final Set<NotificationRecipient> currentRecipients, Issue issue);

    /**
     * Checks whether remoteUser have any right for mentioning
     *
     * @param remoteUser - the user to check
     * @return true if remoteUser can't do any mentions
     */
    boolean isUserUnableToMention(ApplicationUser remoteUser);
}
