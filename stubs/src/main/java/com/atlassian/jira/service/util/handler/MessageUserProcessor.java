// Stand-in for com.atlassian.jira.service.util.handler.MessageUserProcessor: only what this plug-in calls.
package com.atlassian.jira.service.util.handler;

import com.atlassian.jira.user.ApplicationUser;

import javax.mail.Message;
import javax.mail.MessagingException;

public interface MessageUserProcessor {
    /** The user whose e-mail address sent the message, or null. */
    ApplicationUser getAuthorFromSender(Message message) throws MessagingException;
}
