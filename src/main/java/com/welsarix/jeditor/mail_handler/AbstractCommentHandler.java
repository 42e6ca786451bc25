/*
 * Turns an incoming email into a comment on an existing issue, storing the mail's attachments on
 * that issue and rewriting the body's inline links to point at them. handleMessage finds the issue
 * from the subject or the associated message and takes the body from the subclass's getEmailBody.
 * It then resolves the reporter through getReporter and checks permission 15 on real runs. Next it
 * attaches the files and builds link records. Finally it creates the comment and, on real runs
 * only, pushes an issue update whose event type comes from the IMPORT_COMMENT_EVENT setting. init
 * must run first, because it stores the key getReporter falls back to.
 */
package com.welsarix.jeditor.mail_handler;

import com.atlassian.annotations.ExperimentalApi;
import com.atlassian.jira.JiraApplicationContext;
import com.atlassian.jira.JiraException;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.exception.PermissionException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.util.IssueUpdateBean;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.mail.MailThreadManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.service.util.ServiceUtils;
import com.atlassian.jira.service.util.handler.MessageHandlerContext;
import com.atlassian.jira.service.util.handler.MessageHandlerErrorCollector;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.ao.AttachFromMail;
import com.welsarix.jeditor.ao.AttachFromMailService;
import com.welsarix.jeditor.factories.SettingsCache;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.commons.lang3.StringUtils;

/**
 * An email handler that adds comments to issues.  Subclasses extract the text of the comment differently.
 */
@ExperimentalApi
public abstract class AbstractCommentHandler extends AbstractMessageHandler
{
    /**
     * Name of the handler parameter holding the user key used when the sender resolves to no user,
     * or to one lacking permission 15 on the issue.
     */
    public static final String KEY_ONBEHALFUSER_KEY = "onbehalfuserkey";
    private final PermissionManager permissionManager;
    private final IssueUpdater issueUpdater;
    /**
     * Null until init runs, and also when the parameter is absent; a null or blank key turns the
     * reporter fallback off.
     */
    private String commentOnBehalfKey;

    protected AbstractCommentHandler(PermissionManager permissionManager, IssueUpdater issueUpdater,
                                     final ApplicationProperties applicationProperties,
                                     final JiraApplicationContext jiraApplicationContext,
                                     final MailLoggingManager mailLoggingManager,
                                     final MessageUserProcessor messageUserProcessor,
                                     final PluginSettingsFactory factory,
                                     AttachFromMailService attachFromMailService)
    {
        super(applicationProperties, jiraApplicationContext, mailLoggingManager, messageUserProcessor, permissionManager, factory, attachFromMailService, issueUpdater);
        this.permissionManager = permissionManager;
        this.issueUpdater = issueUpdater;
    }

    @Override
    public void init(Map<String, String> params, MessageHandlerErrorCollector errorCollector)
    {
        super.init(params, errorCollector);
        commentOnBehalfKey = params.get(KEY_ONBEHALFUSER_KEY);
    }

    @Override
    protected ApplicationUser getReporter(final Message message, final MessageHandlerContext context) throws MessagingException
    {
        // The issue is looked up again here rather than passed in, so the subject and
        // associated-message search that handleMessage performs is repeated.
        final ApplicationUser reporter = super.getReporter(message, context);
        final Issue issue = getIssueFromMessage(message);
        // fall back to the on-behalf-of user when the reporter is missing or lacks permission
        if (context.isRealRun()
            && (reporter == null
            || !permissionManager.hasPermission(15, issue, reporter))
            && StringUtils.isNotBlank(commentOnBehalfKey))
        {
            // The returned user is not checked here, so handleMessage's own permission check still
            // applies to it. On a dry run the plain reporter is always returned.
            return userManager.getUserByKey(commentOnBehalfKey);
        }

        return reporter;
    }

    @Override
    public boolean handleMessage(Message message, MessageHandlerContext context) throws MessagingException
    {
        if (!canHandleMessage(message, context.getMonitor()))
        {
            // Messages this handler cannot take go no further, and the configured deleteEmail
            // value is returned for them.
            return deleteEmail;
        }
        try {

            final Issue issue = getIssueFromMessage(message);
            if (issue == null)
            {
                context.getMonitor().error(getI18nBean().getText("admin.errors.no.corresponding.issue"));
                return false;
            }

            String body = getEmailBody(message);
            if (body == null) {
                return false;
            }

            final ApplicationUser reporter = getReporter(message, context);
            if (reporter == null)
            {
                // An unknown sender is not reported as an error. The message is marked for
                // deletion with the first From address in the text, and true is returned.
                String text = getI18nBean().getText("admin.errors.invalid.mail.from", "\n", message.getFrom()[0].toString());

                context.getMonitor().markMessageForDeletion(text);
                return true;
            }

            try
            {
                // Only real runs check permission 15, so on a dry run any reporter passes this
                // step.
                if (context.isRealRun() && !permissionManager.hasPermission(15, issue, reporter))
                {
                    String text = getI18nBean().getText("admin.errors.no.project.permission", reporter.getDisplayName(), String.valueOf(issue.getProjectObject().getId()));
                    context.getMonitor().markMessageForDeletion(text);
                    return true;
                }
                // create attachments from the email
                Collection<ChangeItemBean> attachmentsChangeItems = null;
                // The attachments are created first so that their change items carry the ids
                // needed to rewrite the body's links. Each item is read as content id (from),
                // message id (fromString), attachment id (to) and issue key (toString).
                try {
                    attachmentsChangeItems = createAttachmentsForMessage(message, issue, context);
                    List<Map<String, Object>> attachLinks = MailUtils.getAttachmentsLinks(body, message);
                    List<Map<String, Object>> newLinks = Lists.newArrayList();
                    for (ChangeItemBean bean : attachmentsChangeItems) {
                        String contentId = bean.getFrom();
                        String messageId = bean.getFromString();
                        String attachId = bean.getTo();
                        String issueKey = bean.getToString();
                        // Items without a content id are skipped. For the rest, the first link
                        // whose contentId and messageId both match receives the issue key and
                        // attachment id. When nothing matches, Iterables.find throws
                        // NoSuchElementException, which just drops that item.
                        if (!Strings.isNullOrEmpty(contentId)) {
                            try {
                                Map<String, Object> link = Iterables.find(attachLinks, new Predicate<Map<String, Object>>() {
                                    @Override
                                    public boolean apply(Map<String, Object> item) {
                                        return item.get("contentId").equals(contentId) && item.get("messageId").equals(messageId);
                                    }
                                });
                                // The matched map is the same object held in attachLinks, so these
                                // puts are also seen when fixLinksSrc later reads attachLinks.
                                link.put("issueKey", issueKey);
                                link.put("attachId", attachId);
                                newLinks.add(link);
                            } catch (NoSuchElementException ignored) {
                            }
                        }
                    }
                    // The records are stored before the lookup by issue key, so that lookup can
                    // return the records just stored.
                    MailUtils.createAttachFullRecords(newLinks, attachFromMailService);
                    List<AttachFromMail> attachFromMails = attachFromMailService.getByIssueKey(issue.getKey());
                    body = MailUtils.fixLinksSrc(body, attachLinks, attachFromMails);
                } catch(IOException e) {
                    // After an attachment failure the comment is still created, using the body as
                    // it was before the rewrite. attachmentsChangeItems stays null if
                    // createAttachmentsForMessage itself threw, and update accepts a null
                    // collection.
                    addCommentIndicatingAttachmentFailureAndMarkForDeletion(issue, context, e);
                } catch (MessagingException e) {
                    addCommentIndicatingAttachmentFailureAndMarkForDeletion(issue, context, e);
                }

                // createComment is called on every run, while the update that dispatches the event
                // runs only on real runs.
                final Comment comment = context.createComment(issue, reporter, body, false);
                recordIncomingMessageId(MailThreadManager.MailAction.ISSUE_COMMENTED_FROM_EMAIL, message, issue, context);
                if (context.isRealRun()) {
                    update(attachmentsChangeItems, issue, reporter, comment);
                }

                mauEventService.setApplicationForThreadBasedOnProject(issue.getProjectObject());
                return true;
            }
            catch (PermissionException e)
            {
                log.debug("PermissionException creating comment " + e.getMessage(), e);
                context.getMonitor().error(getI18nBean().getText("admin.errors.no.comment.permission", e.getMessage()), e);
                return false;
            }
            catch (Exception e)
            {
                log.debug("Exception creating comment " + e.getMessage(), e);
                context.getMonitor().error(getI18nBean().getText("admin.errors.comment.create.error", e.getMessage()), e);
                return false;
            }
        }
        catch (Exception e)
        {
            log.debug("MessagingException creating comment " + e.getMessage(), e);
            context.getMonitor().error(getI18nBean().getText("admin.errors.comment.create.error", e.getMessage()), e);
            return false;
        }
    }

    /**
     * A key in the subject takes precedence. The associated-message lookup runs only when the
     * subject yields no issue, and null comes back when both fail.
     */
    private Issue getIssueFromMessage(Message message) throws MessagingException {
        final String subject = message.getSubject();
        Issue issue = ServiceUtils.findIssueObjectInString(subject);
        if (issue == null) {
            issue = getAssociatedIssue(message);
        }
        return issue;
    }

    /**
     * The issue is passed as both the original and the changed issue. Change items are set only
     * when there is at least one, and the event is always dispatched with eventsource set to
     * action.
     */
    private void update(Collection<ChangeItemBean> attachmentsChangeItems, Issue issue, ApplicationUser reporter, Comment comment) throws JiraException {
        Long eventTypeId = getEventTypeId(attachmentsChangeItems);
        final IssueUpdateBean issueUpdateBean = new IssueUpdateBean(issue, issue, eventTypeId, reporter);
        issueUpdateBean.setComment(comment);
        if (attachmentsChangeItems != null && !attachmentsChangeItems.isEmpty()) {
            issueUpdateBean.setChangeItems(attachmentsChangeItems);
        }
        issueUpdateBean.setDispatchEvent(true);
        issueUpdateBean.setParams(MapBuilder.<String, Object>build("eventsource", "action"));
        issueUpdater.doUpdate(issueUpdateBean, false);
    }

    /**
     * ISSUE_COMMENTED gives ISSUE_COMMENTED_ID. ISSUE_UPDATED gives ISSUE_UPDATED_ID only when
     * there is at least one attachment change item, so a mail with two attachments yields an
     * update event and one with none yields a commented event. Any other value also yields
     * ISSUE_COMMENTED_ID. The setting must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public Long getEventTypeId(Collection<ChangeItemBean> attachmentsChangeItems) {
        SettingsCache settingsCache = ComponentAccessor.getOSGiComponentInstanceOfType(SettingsCache.class);
        switch (settingsCache.getCachedConfigByType("IMPORT_COMMENT_EVENT")) {
            case "ISSUE_COMMENTED":
                return EventType.ISSUE_COMMENTED_ID;
            case "ISSUE_UPDATED":
                /* Report an update only when there are change items */
                if (attachmentsChangeItems != null && !attachmentsChangeItems.isEmpty()) {
                    return EventType.ISSUE_UPDATED_ID;
                } else {
                    return EventType.ISSUE_COMMENTED_ID;
                }
            default:
                return EventType.ISSUE_COMMENTED_ID;
        }
    }

    /**
     * A null return makes handleMessage give up with false before any reporter lookup or
     * attachment work.
     */
    protected abstract String getEmailBody(Message message) throws MessagingException;
}
