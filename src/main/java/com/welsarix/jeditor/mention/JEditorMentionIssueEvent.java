/*
 * Immutable holder of one mention: the issue, the sender, the mentioned users, the text to render,
 * the field id and the users already notified. Both sets are stored as passed, not copied, so
 * later changes by the publisher show through the getters.
 */
package com.welsarix.jeditor.mention;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Set;

/**
 * Published when a field of an issue mentions users.
 */
public class JEditorMentionIssueEvent
{
    private final Issue issue;
    /**
     * May be null; the mail then names no sender.
     */
    private final ApplicationUser fromUser;
    /**
     * Iterated directly by the mailer, so it must not be null.
     */
    private final Set<ApplicationUser> toUsers;
    /**
     * Raw field text, rendered into HTML only when the mail is built.
     */
    private final String mentionText;
    /**
     * Selects the renderer from the issue's field layout; an id with no renderer there falls back
     * to the editor's own renderer.
     */
    private final String fieldId;
    private final Set<NotificationRecipient> currentRecipients;

    /**
     * @param currentRecipients the users the event's own notification already mails
     */
    public JEditorMentionIssueEvent(Issue issue, ApplicationUser fromUser, Set<ApplicationUser> toUsers, String mentionText, String fieldId, Set<NotificationRecipient> currentRecipients)
    {
        this.issue = issue;
        this.fromUser = fromUser;
        this.toUsers = toUsers;
        this.mentionText = mentionText;
        this.fieldId = fieldId;
        this.currentRecipients = currentRecipients;
    }

    public Issue getIssue()
    {
        return issue;
    }

    public ApplicationUser getFromUser()
    {
        return fromUser;
    }

    public Set<ApplicationUser> getToUsers()
    {
        return toUsers;
    }

    public String getMentionText()
    {
        return mentionText;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public Set<NotificationRecipient> getCurrentRecipients()
    {
        return currentRecipients;
    }
}
