/*
 * Routes a mail to a NonQuotedCommentHandler built for each call, after first checking that an
 * issue can be found for it. handleMessage resolves the issue from the subject, or failing that
 * the associated message, only to decide whether to go on. It then hands the delegate this
 * handler's params and monitor through init and returns whatever the delegate's handleMessage
 * returns. Plain-text parts count as attachable only when they are not empty, and HTML parts never
 * do.
 */
package com.welsarix.jeditor.mail_handler;

import com.atlassian.jira.JiraApplicationContext;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.service.util.ServiceUtils;
import com.atlassian.jira.service.util.handler.MessageHandlerContext;
import com.atlassian.jira.service.util.handler.MessageHandlerErrorCollector;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.welsarix.jeditor.ao.AttachFromMailService;

import java.io.IOException;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;

/**
 * An email handler that will add a comment with attachments to an issue by processing the
 * email's subject line.
 */
public class JEditorCommentOnlyHandler extends AbstractMessageHandler {
    public JEditorCommentOnlyHandler(final ApplicationProperties applicationProperties,
                                     final JiraApplicationContext jiraApplicationContext,
                                     final MailLoggingManager mailLoggingManager,
                                     final MessageUserProcessor messageUserProcessor,
                                     final PermissionManager permissionManager,
                                     final PluginSettingsFactory factory,
                                     AttachFromMailService attachFromMailService,
                                     IssueUpdater issueUpdater) {
        super(applicationProperties, jiraApplicationContext, mailLoggingManager, messageUserProcessor, permissionManager, factory, attachFromMailService, issueUpdater);
    }

    @Override
    public boolean handleMessage(final Message message, MessageHandlerContext context) throws MessagingException {
        final String subject = message.getSubject();

        // Both rejections below return the configured deleteEmail value instead of reporting an
        // error to the monitor.
        if (!canHandleMessage(message, context.getMonitor())) {
            log.debug("Cannot handle message '{}'.", subject);
            return deleteEmail;
        }

        log.debug("Looking for an issue key in message subject '{}'.", subject);
        Issue issue = ServiceUtils.findIssueObjectInString(subject);

        // If we can't find an issue in the message subject, lets check in the associated message
        if (issue == null) {
            log.debug("Issue key not found in message subject '{}'. Inspecting the in-reply-to message ID.", subject);
            issue = getAssociatedIssue(message);
        }

        // If issue is still null, the message can't be handled.
        if (issue == null) {
            log.debug("No issue key or in-reply-to message ID found in message '{}'. Cannot handle the message.", subject);
            return deleteEmail;
        }

        log.debug("Issue '{}' found in email '{}'.", issue.getKey(), subject);

        // A new delegate is created for every message, so nothing set by its init carries over
        // between mails. Its constructor takes the same dependencies in a different order, with
        // permissionManager and issueUpdater first.
        final NonQuotedCommentHandler nqCommentHandler = new NonQuotedCommentHandler(
                permissionManager,
                issueUpdater,
                applicationProperties,
                jiraApplicationContext,
                mailLoggingManager,
                messageUserProcessor,
                factory,
                attachFromMailService) {

            // The anonymous subclass makes the delegate use this handler's message user processor
            // instead of its own.
            @Override
            protected MessageUserProcessor getMessageUserProcessor() {
                return JEditorCommentOnlyHandler.this.getMessageUserProcessor();
            }
        };
        // init must run before the delegate's handleMessage. The monitor is passed as the error
        // collector.
        nqCommentHandler.init(params, context.getMonitor());

        return nqCommentHandler.handleMessage(message, context);
    }

    @Override
    public void init(final Map<String, String> params, final MessageHandlerErrorCollector errorCollector) {
        // The full parameter map is logged at debug level before the base initialisation.
        log.debug("JEditorCommentOnlyHandler.init(params: {})", params);
        super.init(params, errorCollector);
    }

    @Override
    protected boolean attachPlainTextParts(Part part) throws MessagingException, IOException {
        return !MailUtils.isContentEmpty(part);
    }

    @Override
    protected boolean attachHtmlParts(Part part) throws MessagingException, IOException {
        return false;
    }
}
