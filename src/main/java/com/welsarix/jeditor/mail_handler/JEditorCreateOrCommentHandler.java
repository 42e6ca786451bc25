/*
 * Routes each incoming mail either to a comment or to a new issue. handleMessage drops automatic
 * mail, then looks for an issue key in the subject and after that for an earlier message of the
 * same thread. Mail with an issue goes to a FullCommentHandler initialised with the same
 * parameters. Otherwise createIssue checks project, reporter and permission, creates the issue and
 * attaches the mail's parts. It then rewrites cid: image links in the description to the stored
 * images and records the Message-ID so replies land on this issue.
 */
package com.welsarix.jeditor.mail_handler;

import com.atlassian.jira.JiraApplicationContext;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.mail.MailLoggingManager;
import com.atlassian.jira.mail.MailThreadManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.service.util.ServiceUtils;
import com.atlassian.jira.service.util.handler.MessageHandlerContext;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.welsarix.jeditor.ao.AttachFromMailService;
import com.welsarix.jeditor.utils.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;

import org.apache.commons.lang3.StringUtils;

/**
 * A mail that names an existing issue (its key in the subject, or a reply to a known message)
 * becomes a comment through {@link FullCommentHandler}; any other mail becomes a new issue in the
 * project the "project" parameter names.
 */
public class JEditorCreateOrCommentHandler extends AbstractMessageHandler
{
    /**
     * Handler parameters: the project key is required for new issues, while the issue type id is
     * optional.
     */
    private static final String KEY_PROJECT = "project";
    private static final String KEY_ISSUETYPE = "issuetype";

    public JEditorCreateOrCommentHandler(PermissionManager permissionManager,
                                         IssueUpdater issueUpdater,
                                         final ApplicationProperties applicationProperties,
                                         final JiraApplicationContext jiraApplicationContext,
                                         final MailLoggingManager mailLoggingManager,
                                         final MessageUserProcessor messageUserProcessor,
                                         final PluginSettingsFactory factory,
                                         AttachFromMailService attachFromMailService)
    {
        super(applicationProperties, jiraApplicationContext, mailLoggingManager, messageUserProcessor, permissionManager, factory, attachFromMailService, issueUpdater);
    }

    @Override
    public boolean handleMessage(Message message, MessageHandlerContext context) throws MessagingException
    {
        if (!canHandleMessage(message, context.getMonitor()))
        {
            // A refused mail is not processed; the result follows the bulk parameter read in init.
            return deleteEmail;
        }
        // The subject key wins over the thread lookup, so a reply whose subject names another
        // issue comments on that one.
        Issue issue = ServiceUtils.findIssueObjectInString(message.getSubject());
        if (issue == null)
        {
            issue = getAssociatedIssue(message);
        }
        if (issue == null)
        {
            return createIssue(message, context);
        }
        log.debug("Issue '{}' found in email '{}', adding a comment.", issue.getKey(), message.getSubject());
        // The comment handler is built per mail and reuses this handler's collaborators; the
        // anonymous override makes it ask this handler for the MessageUserProcessor, so an
        // override of getMessageUserProcessor here also reaches comments.
        final FullCommentHandler commentHandler = new FullCommentHandler(
                permissionManager,
                issueUpdater,
                applicationProperties,
                jiraApplicationContext,
                mailLoggingManager,
                messageUserProcessor,
                factory,
                attachFromMailService) {

            @Override
            protected MessageUserProcessor getMessageUserProcessor() {
                return JEditorCreateOrCommentHandler.this.getMessageUserProcessor();
            }
        };
        // init must run before handleMessage so the comment handler sees the same default reporter
        // and bulk setting.
        commentHandler.init(params, context.getMonitor());
        return commentHandler.handleMessage(message, context);
    }

    private boolean createIssue(Message message, MessageHandlerContext context)
    {
        try
        {
            String projectKey = params.get(KEY_PROJECT);
            // The key is trimmed and upper-cased before lookup, so " abc " finds project ABC; a
            // blank or unknown key reports an error and returns false, and String.valueOf shows a
            // missing key as "null".
            Project project = StringUtils.isBlank(projectKey) ? null
                    : ComponentAccessor.getComponent(ProjectManager.class).getProjectObjByKey(projectKey.trim().toUpperCase());
            if (project == null)
            {
                context.getMonitor().error(getI18nBean().getText("admin.errors.no.project", String.valueOf(projectKey)));
                return false;
            }
            final ApplicationUser reporter = getReporter(message, context);
            // A mail with no resolvable reporter is marked for deletion but returned as handled.
            if (reporter == null)
            {
                String text = getI18nBean().getText("admin.errors.invalid.mail.from", "\n", message.getFrom()[0].toString());
                context.getMonitor().markMessageForDeletion(text);
                return true;
            }
            // Permission is checked only on a real run, so a dry run reports no missing
            // permission.
            if (context.isRealRun() && !permissionManager.hasPermission(ProjectPermissions.CREATE_ISSUES, project, reporter))
            {
                String text = getI18nBean().getText("admin.errors.no.create.permission", reporter.getDisplayName(), project.getKey());
                context.getMonitor().markMessageForDeletion(text);
                return true;
            }
            String issueTypeId = params.get(KEY_ISSUETYPE);
            if (StringUtils.isBlank(issueTypeId))
            {
                // Without a configured type, the first issue type the project returns is used.
                issueTypeId = project.getIssueTypes().iterator().next().getId();
            }
            final String body = MailUtils.getBody(message);
            MutableIssue issueObject = ComponentAccessor.getIssueFactory().getIssue();
            issueObject.setProjectObject(project);
            issueObject.setIssueTypeId(issueTypeId);
            // The subject, or "(no subject)" when it is blank, is trimmed and passed to
            // SystemUtils.truncate with a limit of 252.
            issueObject.setSummary(SystemUtils.truncate(StringUtils.defaultIfBlank(message.getSubject(), "(no subject)").trim(), 252));
            issueObject.setDescription(body);
            issueObject.setReporter(reporter);
            // The issue must exist before its attachments can be created, so this step comes
            // first.
            final Issue issue = context.createIssue(reporter, issueObject);

            try
            {
                // The description saved above is the raw body; attachments are created first so
                // their ids exist, then linkAttachedImages returns the body with cid: links
                // pointed at the stored images.
                String description = linkAttachedImages(body, message, createAttachmentsForMessage(message, issue, context), issue);
                // Only on a real run and only when the text changed is the issue reloaded by id
                // and updated without dispatching events; a body without cid: images is left as
                // created.
                if (context.isRealRun() && !Objects.equals(description, body))
                {
                    IssueManager issueManager = ComponentAccessor.getComponent(IssueManager.class);
                    MutableIssue created = issueManager.getIssueObject(issue.getId());
                    created.setDescription(description);
                    issueManager.updateIssue(reporter, created, EventDispatchOption.DO_NOT_DISPATCH, false);
                }
            }
            catch (IOException | MessagingException e)
            {
                // An attachment failure keeps the created issue; it only adds an explanatory
                // comment and marks the mail for deletion.
                addCommentIndicatingAttachmentFailureAndMarkForDeletion(issue, context, e);
            }
            // Storing the Message-ID lets getAssociatedIssue find this issue for later replies in
            // the thread.
            recordIncomingMessageId(MailThreadManager.MailAction.ISSUE_CREATED_FROM_EMAIL, message, issue, context);
            mauEventService.setApplicationForThreadBasedOnProject(project);
            return true;
        }
        catch (Exception e)
        {
            // Any other failure, including from the lookups above, is reported through the monitor
            // and the mail counts as not handled.
            log.debug("Exception creating issue " + e.getMessage(), e);
            context.getMonitor().error(getI18nBean().getText("admin.errors.issue.create.error", e.getMessage()), e);
            return false;
        }
    }

    /**
     * Records the body's images that became attachments and points the body at them.
     */
    private String linkAttachedImages(String body, Message message, Collection<ChangeItemBean> changeItems, Issue issue) throws IOException, MessagingException
    {
        List<Map<String, Object>> links = MailUtils.getAttachmentsLinks(body, message);
        List<Map<String, Object>> attachedLinks = new ArrayList<>();
        // A link matches an attachment when its Content-ID and Message-ID equal the from and
        // fromString values that createAttachmentsForMessage set; the issue key and attachment id
        // are then written into that same link map. Example: a part with Content-ID <img1> and
        // src="cid:img1" in the body match on "img1".
        for (ChangeItemBean bean : changeItems)
        {
            for (Map<String, Object> link : links)
            {
                if (link.get("contentId").equals(bean.getFrom()) && link.get("messageId").equals(bean.getFromString()))
                {
                    link.put("issueKey", bean.getToString());
                    link.put("attachId", bean.getTo());
                    attachedLinks.add(link);
                    break;
                }
            }
        }
        MailUtils.createAttachFullRecords(attachedLinks, attachFromMailService);
        // The rewrite uses every record stored for the issue key, which can also include the
        // generated images that createAttachmentsForMessage saved without an attachment id.
        return MailUtils.fixLinksSrc(body, links, attachFromMailService.getByIssueKey(issue.getKey()));
    }

    @Override
    protected boolean attachPlainTextParts(Part part) throws MessagingException, IOException
    {
        // Inline plain text parts outside the body are attached unless their content is empty or
        // blank; inline HTML parts never are.
        return !MailUtils.isContentEmpty(part);
    }

    @Override
    protected boolean attachHtmlParts(Part part) throws MessagingException, IOException
    {
        return false;
    }
}
