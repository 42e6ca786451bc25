/*
 * Sends a mail to each user a mention event names, once the bean is registered with the event
 * publisher in afterPropertiesSet; destroy unregisters it. Per event it builds one subject and one
 * HTML body and shares them across every recipient. The body is a header paragraph linking to the
 * issue, or to the comment for comment events, followed by the mention text rendered with the
 * renderer of the field it came from. Users with no email address are skipped. Users the event's
 * own notification already covers are also skipped unless the advanced setting says otherwise.
 * Mails go to the mail queue and are not sent inline.
 */
package com.welsarix.jeditor.mention;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.notification.NotificationFilterManager;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.mail.Email;
import com.atlassian.mail.queue.MailQueue;
import com.atlassian.mail.queue.SingleMailQueueItem;
import com.atlassian.mail.server.MailServerManager;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.renderer.JEditorRendererPlugin;
import com.welsarix.jeditor.utils.SystemUtils;

import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Mails each user a mention event names, with the rendered text that mentions them.
 */
public class EmailMentionedUsers implements InitializingBean, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(EmailMentionedUsers.class);

    private final EventPublisher eventPublisher;
    private final MailQueue mailQueue;
    private final RendererManager rendererManager;
    private final MailServerManager mailServerManager;
    private final AdvancedManager advancedManager;

    /**
     * Only stores the collaborators; listening starts later, in afterPropertiesSet.
     */
    public EmailMentionedUsers(EventPublisher eventPublisher, MailQueue mailQueue, RendererManager rendererManager, MailServerManager mailServerManager, AdvancedManager advancedManager, NotificationFilterManager notificationFilterManager) {
        this.eventPublisher = eventPublisher;
        this.mailQueue = mailQueue;
        this.rendererManager = rendererManager;
        this.mailServerManager = mailServerManager;
        this.advancedManager = advancedManager;
    }

    @Override
    public void destroy() throws Exception {
        // After this call, no further event reaches onMentionEvent.
        eventPublisher.unregister(this);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // From here on, the publisher delivers events to the @EventListener method by its
        // parameter type.
        eventPublisher.register(this);
    }

    /**
     * Also receives JEditorMentionIssueCommentEvent. Users the event's own notification already
     * mails get the mention mail only when ALWAYS_SEND_MENTION_EMAIL is "true".
     */
    @EventListener
    public void onMentionEvent(JEditorMentionIssueEvent event) {
        // Checked first, so without a default SMTP server nothing is rendered or queued.
        if (!mailServerManager.isDefaultSMTPMailServerDefined()) {
            log.debug("JEditor mentions: no mail server is configured, no mention mail is sent");
            return;
        }
        // Only the exact string "true" enables it; "TRUE", any other value or a missing value
        // leaves it false.
        boolean alwaysSend = "true".equals(advancedManager.getParamFromCache("ALWAYS_SEND_MENTION_EMAIL"));
        Issue issue = event.getIssue();
        // For example, key TEST-1 with summary Crash gives "[TEST-1] Crash".
        String subject = "[" + issue.getKey() + "] " + issue.getSummary();
        // Built once before the loop, so rendering runs once per event even when no user ends up
        // mailed.
        String body = getMailBody(event);
        for (ApplicationUser user : event.getToUsers()) {
            // A null, empty or whitespace-only address skips the user; when alwaysSend is true,
            // isRecipient is never called.
            if (StringUtils.isBlank(user.getEmailAddress())
                    || (!alwaysSend && isRecipient(user, event.getCurrentRecipients()))) {
                continue;
            }
            Email email = new Email(user.getEmailAddress());
            email.setSubject(subject);
            email.setBody(body);
            email.setMimeType("text/html");
            // One queue item per user, so the recipients never see each other's addresses.
            mailQueue.addItem(new SingleMailQueueItem(email));
        }
    }

    private static boolean isRecipient(ApplicationUser user, Set<NotificationRecipient> recipients) {
        // A null set counts nobody as notified, so everyone with an address is mailed. A recipient
        // whose user is null never matches.
        return recipients != null && recipients.stream().anyMatch(recipient -> user.equals(recipient.getUser()));
    }

    private String getMailBody(JEditorMentionIssueEvent event) {
        Issue issue = event.getIssue();
        // For example, base URL plus "/browse/TEST-1".
        String link = SystemUtils.getJiraBaseUrl() + "/browse/" + issue.getKey();
        // A comment event whose comment is null falls back to the plain issue link.
        if (event instanceof JEditorMentionIssueCommentEvent && ((JEditorMentionIssueCommentEvent) event).getComment() != null) {
            Comment comment = ((JEditorMentionIssueCommentEvent) event).getComment();
            // For comment id 10200 this appends "?focusedCommentId=10200#comment-10200", which
            // opens the issue scrolled to that comment.
            link += "?focusedCommentId=" + comment.getId() + "#comment-" + comment.getId();
        }
        // The display name is HTML-escaped and gets a trailing space; without a sender, the
        // sentence starts with "mentioned you".
        String from = event.getFromUser() == null ? "" : StringEscapeUtils.escapeHtml4(event.getFromUser().getDisplayName()) + " ";
        // The summary is escaped here, but the rendered mention text is appended as is, since it
        // is already renderer output.
        return "<p>" + from + "mentioned you on <a href=\"" + link + "\">" + issue.getKey() + "</a>: "
                + StringEscapeUtils.escapeHtml4(issue.getSummary()) + "</p>" + render(event);
    }

    /**
     * Renders the text with the renderer of the field it comes from, else with this editor's.
     */
    private String render(JEditorMentionIssueEvent event) {
        Issue issue = event.getIssue();
        // Looks up the renderer that the issue's field layout assigns to the event's field.
        String rendererType = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getRendererTypeForField(event.getFieldId());
        // Null when the layout names no renderer for that field id.
        if (rendererType == null) {
            rendererType = JEditorRendererPlugin.RENDERER_TYPE;
        }
        // The IssueRenderContext ties rendering to this issue, so issue-relative content is
        // resolved against it.
        return rendererManager.getRenderedContent(rendererType, event.getMentionText(), new IssueRenderContext(issue));
    }
}
