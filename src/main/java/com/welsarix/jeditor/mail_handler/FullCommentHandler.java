package com.welsarix.jeditor.mail_handler;

import com.atlassian.jira.JiraApplicationContext;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.welsarix.jeditor.ao.AttachFromMailService;

import java.io.IOException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;

/**
 * An implementation of {@link AbstractCommentHandler} that adds the entire text of the body message as the comment,
 * exactly as was received from the user.
 */
public class FullCommentHandler extends AbstractCommentHandler
{
    public FullCommentHandler(
            PermissionManager permissionManager,
            IssueUpdater issueUpdater,
            final ApplicationProperties applicationProperties,
            final JiraApplicationContext jiraApplicationContext,
            final MailLoggingManager mailLoggingManager,
            final MessageUserProcessor messageUserProcessor,
            final PluginSettingsFactory factory,
            AttachFromMailService attachFromMailService)
    {
        super(permissionManager, issueUpdater, applicationProperties, jiraApplicationContext, mailLoggingManager, messageUserProcessor, factory, attachFromMailService);
    }

    /**
     * Returns {@link MailUtils#getBody(javax.mail.Message)}.
     *
     * @param message the message to be retrieved from.
     * @return {@link MailUtils#getBody(javax.mail.Message)}.
     */
    @Override
    protected String getEmailBody(Message message) throws MessagingException
    {
        return MailUtils.getBody(message);
    }

    @Override
    protected boolean attachPlainTextParts(Part part) throws MessagingException, IOException
    {
        return !MailUtils.isContentEmpty(part);
    }

    @Override
    protected boolean attachHtmlParts(Part part) throws MessagingException, IOException
    {
        // ignore the HTML parts
        return false;
    }

}
