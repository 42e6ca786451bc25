/*
 * Provides the shared steps of the editor's mail handlers, which subclasses combine in
 * handleMessage. init stores the handler parameters and the bulk deletion choice, and
 * canHandleMessage filters automatic mail. getReporter and getAssociatedIssue resolve who sent a
 * mail and which issue it continues. createAttachmentsForMessage walks the MIME tree and turns
 * every non-body part into an attachment; images Jira generated go instead to the editor's file
 * store with an AttachFromMail record. recordIncomingMessageId lets later replies find the issue,
 * and two hooks let subclasses decide whether extra inline text parts are attached.
 */
package com.welsarix.jeditor.mail_handler;

import com.atlassian.jira.JiraApplicationContext;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.mau.MauEventService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.mail.MailThreadManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.service.util.handler.MessageHandler;
import com.atlassian.jira.service.util.handler.MessageHandlerContext;
import com.atlassian.jira.service.util.handler.MessageHandlerErrorCollector;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.welsarix.jeditor.ao.AttachFromMail;
import com.welsarix.jeditor.ao.AttachFromMailService;
import com.welsarix.jeditor.upload.model.UploadFSProcessorMailSource;
import com.welsarix.jeditor.upload.storage.UploadFileStore;
import com.welsarix.jeditor.utils.UploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the plug-in's mail handlers: handler parameters, the reporter of a message, the issue a
 * reply belongs to and the attachments of a message.
 */
public abstract class AbstractMessageHandler implements MessageHandler
{
    /** Default reporter when the sender is not a known user. */
    private static final String KEY_REPORTER = "reporterusername";
    /** "delete" removes the mails the handler refuses (auto-replies, list mail). */
    private static final String KEY_BULK = "bulk";

    protected final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Empty until init runs, so a lookup before that returns null instead of throwing.
     */
    protected Map<String, String> params = Collections.emptyMap();
    /**
     * Set by init; subclasses return it for refused mail, so bulk=delete makes handleMessage
     * return true for those mails.
     */
    protected boolean deleteEmail;

    protected final ApplicationProperties applicationProperties;
    protected final JiraApplicationContext jiraApplicationContext;
    protected final MailLoggingManager mailLoggingManager;
    protected final MessageUserProcessor messageUserProcessor;
    protected final PermissionManager permissionManager;
    protected final PluginSettingsFactory factory;
    protected final AttachFromMailService attachFromMailService;
    protected final IssueUpdater issueUpdater;
    protected final UserManager userManager;
    protected final MauEventService mauEventService;
    private final MailThreadManager mailThreadManager;

    protected AbstractMessageHandler(ApplicationProperties applicationProperties,
                                     JiraApplicationContext jiraApplicationContext,
                                     MailLoggingManager mailLoggingManager,
                                     MessageUserProcessor messageUserProcessor,
                                     PermissionManager permissionManager,
                                     PluginSettingsFactory factory,
                                     AttachFromMailService attachFromMailService,
                                     IssueUpdater issueUpdater)
    {
        this.applicationProperties = applicationProperties;
        this.jiraApplicationContext = jiraApplicationContext;
        this.mailLoggingManager = mailLoggingManager;
        this.messageUserProcessor = messageUserProcessor;
        this.permissionManager = permissionManager;
        this.factory = factory;
        this.attachFromMailService = attachFromMailService;
        this.issueUpdater = issueUpdater;
        // These three come from ComponentAccessor at construction rather than as constructor
        // parameters, so subclasses pass only the eight above.
        this.userManager = ComponentAccessor.getUserManager();
        this.mauEventService = ComponentAccessor.getComponent(MauEventService.class);
        this.mailThreadManager = ComponentAccessor.getComponent(MailThreadManager.class);
    }

    @Override
    public void init(Map<String, String> params, MessageHandlerErrorCollector errorCollector)
    {
        this.params = params;
        // Only the value "delete", in any case, enables deletion; a missing "bulk" parameter gives
        // null, which equalsIgnoreCase treats as false.
        this.deleteEmail = "delete".equalsIgnoreCase(params.get(KEY_BULK));
    }

    protected MessageUserProcessor getMessageUserProcessor()
    {
        return messageUserProcessor;
    }

    protected I18nHelper getI18nBean()
    {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }

    /**
     * The user who sent the message, else the handler's default reporter, else null.
     */
    protected ApplicationUser getReporter(Message message, MessageHandlerContext context) throws MessagingException
    {
        // The sender is tried first; the configured default reporter fills in only when no user
        // matches the sender, and a name that matches no user leaves the result null.
        ApplicationUser reporter = getMessageUserProcessor().getAuthorFromSender(message);
        if (reporter == null && StringUtils.isNotBlank(params.get(KEY_REPORTER)))
        {
            reporter = userManager.getUserByName(params.get(KEY_REPORTER));
        }
        return reporter;
    }

    /**
     * Refuses auto-replies and bulk or list mail, which would otherwise loop with Jira's own
     * notifications.
     */
    protected boolean canHandleMessage(Message message, MessageHandlerErrorCollector errorCollector) throws MessagingException
    {
        String[] precedence = message.getHeader("Precedence");
        // Only the first Precedence value is read; bulk, junk or list in any case refuses the
        // mail.
        if (precedence != null && StringUtils.equalsAnyIgnoreCase(precedence[0].trim(), "bulk", "junk", "list"))
        {
            log.debug("Message '{}' is bulk mail.", message.getSubject());
            return false;
        }
        String[] autoSubmitted = message.getHeader("Auto-Submitted");
        // Any Auto-Submitted value other than "no", for example "auto-replied", refuses the mail;
        // a missing header lets it through.
        if (autoSubmitted != null && !"no".equalsIgnoreCase(autoSubmitted[0].trim()))
        {
            log.debug("Message '{}' is an automatic reply.", message.getSubject());
            return false;
        }
        return true;
    }

    /**
     * The issue that an earlier message of the same thread created or commented.
     */
    protected Issue getAssociatedIssue(Message message)
    {
        return mailThreadManager.getAssociatedIssueObject(message);
    }

    protected void recordIncomingMessageId(MailThreadManager.MailAction action, Message message, Issue issue, MessageHandlerContext context) throws MessagingException
    {
        // MailUtils returns "" for a mail without a Message-ID, so neither such mails nor dry runs
        // store anything, and later replies cannot be threaded through them.
        String messageId = MailUtils.getMessageId(message);
        if (context.isRealRun() && !messageId.isEmpty())
        {
            mailThreadManager.storeIncomingMessageId(messageId, issue, action);
        }
    }

    /**
     * Attaches the message's files to the issue. Each change item carries from = the part's
     * Content-ID, fromString = the Message-ID, to = the attachment id and toString = the issue key.
     * Images that Jira generated into its own mails are not attached: they go to the editor's file
     * store and get an AttachFromMail record, so a quoted reply still shows them.
     */
    protected Collection<ChangeItemBean> createAttachmentsForMessage(Message message, Issue issue, MessageHandlerContext context) throws IOException, MessagingException
    {
        List<Part> parts = new ArrayList<>();
        // The body part found by MailUtils is passed in so the walk can skip it; when the message
        // has no inline text body, no part is skipped on that account.
        collectAttachmentParts(message, MailUtils.getBodyPart(message), false, parts);
        List<ChangeItemBean> changeItems = new ArrayList<>();
        // Without candidate parts the reporter lookup is skipped and an empty list is returned.
        if (parts.isEmpty())
        {
            return changeItems;
        }
        // The reporter is resolved once and becomes the author of every attachment of this
        // message; it can be null when neither the sender nor the default reporter is a user.
        ApplicationUser author = getReporter(message, context);
        String messageId = MailUtils.getMessageId(message);
        for (Part part : parts)
        {
            String contentId = MailUtils.getContentId(part);
            // Generated images are never attached, not even in a dry run; they are stored only on
            // a real run and only with a Content-ID, since the record is keyed by Content-ID and
            // Message-ID.
            if (new GeneratedAttachmentRecogniser(part).isJiraGeneratedAttachment())
            {
                if (context.isRealRun() && contentId != null)
                {
                    storeGeneratedImage(part, contentId, messageId, issue);
                }
                continue;
            }
            // The part is copied to a temporary file because createAttachment takes a File; the
            // finally block deletes it whether the attachment was created, refused or threw.
            File file = File.createTempFile("jeditor-mail", null);
            try
            {
                try (OutputStream out = new FileOutputStream(file))
                {
                    part.getDataHandler().writeTo(out);
                }
                ChangeItemBean created = context.createAttachment(file, getAttachmentFileName(part), MailUtils.getMimeType(part), author, issue);
                // A null result adds no change item.
                if (created != null)
                {
                    // Rebuilding the item puts the Content-ID and Message-ID where
                    // linkAttachedImages in the create handler looks for them when matching body
                    // images to attachments.
                    changeItems.add(new ChangeItemBean(created.getFieldType(), created.getField(), contentId, messageId, created.getTo(), issue.getKey()));
                }
            }
            finally
            {
                file.delete();
            }
        }
        return changeItems;
    }

    /**
     * Text parts that stand for the body are skipped (the body itself and the alternatives of a
     * multipart/alternative); other inline text parts are left to the subclass.
     */
    private void collectAttachmentParts(Part part, Part body, boolean inAlternative, List<Part> parts) throws MessagingException, IOException
    {
        // Multipart containers are never collected themselves; each child is walked with a flag
        // that is true only for direct children of a multipart/alternative, so a multipart nested
        // inside one starts clear again.
        if (part.isMimeType("multipart/*"))
        {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++)
            {
                collectAttachmentParts(multipart.getBodyPart(i), body, part.isMimeType("multipart/alternative"), parts);
            }
            return;
        }
        if (part == body)
        {
            return;
        }
        // Text parts with an attachment disposition or a file name are not inline text and are
        // always collected, as are all non-text parts such as images. Example: for an alternative
        // of text/plain and text/html where the HTML is the body, the HTML is skipped as the body
        // and the plain text as an alternative.
        boolean inlineText = !MailUtils.isAttachment(part) && part.isMimeType("text/*");
        if (!inlineText
            || (!inAlternative && part.isMimeType("text/plain") && attachPlainTextParts(part))
            || (!inAlternative && part.isMimeType("text/html") && attachHtmlParts(part)))
        {
            parts.add(part);
        }
    }

    private String getAttachmentFileName(Part part) throws MessagingException
    {
        // Without a usable name, one is made from the MIME type: "image/png" gives "image.png",
        // "text/plain" gives "text.txt", and an unreadable type falls back to
        // "application/octet-stream", giving "application.octet-stream".
        String fileName = MailUtils.fixMimeEncodedFilename(part.getFileName());
        if (StringUtils.isBlank(fileName))
        {
            String mime = StringUtils.defaultString(MailUtils.getMimeType(part), "application/octet-stream");
            String subType = StringUtils.substringAfter(mime, "/");
            fileName = StringUtils.substringBefore(mime, "/") + "." + ("plain".equals(subType) ? "txt" : subType);
        }
        return fileName;
    }

    private void storeGeneratedImage(Part part, String contentId, String messageId, Issue issue)
    {
        try
        {
            // A null stored name means the upload produced no file, and no record is written.
            String storedName = new UploadFSProcessorMailSource(new UploadFileStore()).upload(part);
            if (storedName == null)
            {
                return;
            }
            // no editor field links the file, so nothing else would commit it
            UploadUtils.renameTempFile(storedName);
            // The record's file name falls back to the stored name when the part has none; its
            // attachment id stays null because no Jira attachment exists for the image.
            String fileName = StringUtils.defaultIfBlank(MailUtils.fixMimeEncodedFilename(part.getFileName()), storedName);
            String mime = MailUtils.getMimeType(part);
            // The lookup by Content-ID and Message-ID keeps one record per image of a message.
            AttachFromMail record = attachFromMailService.getByContentIdAndMessageId(contentId, messageId);
            if (record == null)
            {
                attachFromMailService.addAttachment(contentId, messageId, issue.getKey(), null, fileName, mime, storedName);
            }
            else
            {
                // the same message handled again
                record.setStoredName(storedName);
                attachFromMailService.update(record, null, null, issue.getKey(), null, fileName, mime);
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, so one unreadable generated image does not stop
            // the remaining attachments of the message.
            log.warn("JEditor mail handler: could not store the generated image {}", contentId, e);
        }
    }

    protected void addCommentIndicatingAttachmentFailureAndMarkForDeletion(Issue issue, MessageHandlerContext context, Exception e)
    {
        log.debug("Attachments could not be created: " + e.getMessage(), e);
        String text = getI18nBean().getText("admin.errors.attachment.create.error", e.getMessage());
        // The comment is posted as the issue's reporter only on a real run, but the message is
        // marked for deletion with the same text in both kinds of run.
        if (context.isRealRun())
        {
            context.createComment(issue, issue.getReporter(), text, false);
        }
        context.getMonitor().markMessageForDeletion(text);
    }

    /** Whether an inline text/plain part that is not the body becomes an attachment. */
    protected abstract boolean attachPlainTextParts(Part part) throws MessagingException, IOException;

    /** Whether an inline text/html part that is not the body becomes an attachment. */
    protected abstract boolean attachHtmlParts(Part part) throws MessagingException, IOException;
}
