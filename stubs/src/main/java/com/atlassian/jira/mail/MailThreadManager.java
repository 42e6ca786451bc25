// Stand-in for com.atlassian.jira.mail.MailThreadManager: only what this plug-in calls.
package com.atlassian.jira.mail;

import com.atlassian.jira.issue.Issue;

import javax.mail.Message;

public interface MailThreadManager {
    enum MailAction { ISSUE_CREATED_FROM_EMAIL, ISSUE_COMMENTED_FROM_EMAIL }

    /** Remembers that the message with this Message-ID created or commented the issue. */
    void storeIncomingMessageId(String messageId, Issue issue, MailAction action);

    /** The issue a known message (by In-Reply-To or References) belongs to, or null. */
    Issue getAssociatedIssueObject(Message message);
}
