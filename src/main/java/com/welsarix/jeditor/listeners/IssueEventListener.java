/*
 * Receives Jira issue events and runs a fixed chain of steps for each one: comment rewriting,
 * issue linking, attachment handling, mentions, prepopulation of blank fields on create, and
 * retention of uploads. Spring calls afterPropertiesSet and destroy, which add this listener to
 * the event publisher and remove it again. Every step builds a fresh handler for the event,
 * passing in the shared managers and settings cache. The property service is refreshed from Origin
 * at the start of each event, before any step runs, so each handler gets the current one.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.comments.MutableComment;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.dbc.Assertions;
import com.welsarix.jeditor.ao.projectsettings.template.TemplateService;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.mention.MentionService;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.SystemUtils;

import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class IssueEventListener implements InitializingBean, DisposableBean
{
    private final EventPublisher eventPublisher;
    /**
     * Not injected; reassigned on every event from Origin and then handed to the handlers built
     * for that event.
     */
    protected PropertyService propertyService;
    private final CustomFieldManager customFieldManager;
    private final IssueManager issueManager;
    private final IssueService issueService;
    private final CommentManager commentManager;
    private final MentionService mentionService;
    private final NotificationSchemeManager notificationSchemeManager;
    private final IssueLinkService issueLinkService;
    private final AttachmentManager attachmentManager;
    private final SettingsCache settingsCache;
    private final TemplateService templateService;
    private final AdvancedManager advancedManager;

    private final static Logger log = LoggerFactory.getLogger(IssueEventListener.class);

    public IssueEventListener(CommentManager commentManager, IssueService issueService, IssueManager issueManager, EventPublisher eventPublisher, CustomFieldManager customFieldManager, MentionService mentionService, NotificationSchemeManager notificationSchemeManager, IssueLinkService issueLinkService, AttachmentManager attachmentManager, SettingsCache settingsCache, TemplateService templateService, AdvancedManager advancedManager) {
        this.eventPublisher = eventPublisher;
        this.customFieldManager = customFieldManager;
        this.issueManager = issueManager;
        this.issueService = issueService;
        this.commentManager = commentManager;
        // Only these two dependencies are null-checked, so a missing notification or mention
        // service fails at construction instead of at the first event.
        this.notificationSchemeManager = Assertions.notNull("notificationSchemeManager", notificationSchemeManager);
        this.mentionService = Assertions.notNull("mentionService", mentionService);
        this.issueLinkService = issueLinkService;
        this.attachmentManager = attachmentManager;
        this.settingsCache = settingsCache;
        this.templateService = templateService;
        this.advancedManager = advancedManager;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registration happens after construction so the @EventListener method starts receiving
        // events only once every field is set.
        eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception {
        // Unregistering on destroy stops a disposed listener from still being called by the
        // publisher.
        eventPublisher.unregister(this);
    }

    @EventListener
    public void onIssueEvent(IssueEvent event) {
        // Must run before the steps below, because several of them pass this field into the
        // handlers they create.
        propertyService = Origin.getInstance().getPropertyService();

        performCommentReplacement(event);
        performIssueLinking(event);
        performAttach(event);
        performMentions(event);
        performPrepopulation(event);
        performIssueUploadsRetention(event);
    }

    private void performPrepopulation(IssueEvent event){
        // Prepopulation applies only to issue-created events; event type ids are Long values, so
        // they are compared with equals and not with ==.
        if (!event.getEventTypeId().equals(EventType.ISSUE_CREATED_ID))
            return;
        // BooleanUtils treats "true", "yes" or "on" as enabled; an absent setting leaves the step
        // off.
        if (!BooleanUtils.toBoolean(settingsCache.getCachedConfigByType("PREPOPULATE_BLANK")))
            return;

        log.debug("JEditor Event Listener: 'prepopulate blank fields' is enabled");
        IssuePrepopulationHandler issuePrepopulationHandler = new IssuePrepopulationHandler(customFieldManager, propertyService, issueService, commentManager, attachmentManager, settingsCache, issueManager, templateService);
        issuePrepopulationHandler.performPrepopulation(event);
    }

    private void performCommentReplacement(IssueEvent event){
        Long eventTypeId = event.getEventTypeId();

        if (eventTypeId.equals(EventType.ISSUE_COMMENTED_ID) || eventTypeId.equals(EventType.ISSUE_COMMENT_EDITED_ID)) {
            Comment originalComment = event.getComment();

            if (originalComment != null) {
                // The body is run through replaceTags before the HTML check; only when it counts
                // as HTML is the stored comment replaced with the output of replaceFlagInComment.
                if (SystemUtils.isHTML(SystemUtils.replaceTags(originalComment.getBody()))) {
                    String fixedComment = SystemUtils.replaceFlagInComment(originalComment.getBody());
                    MutableComment mc = commentManager.getMutableComment(originalComment.getId());
                    mc.setBody(fixedComment);
                    // The false flag tells CommentManager not to dispatch an event for this
                    // update, so the rewrite does not fire another comment-edited event back into
                    // this listener.
                    commentManager.update(mc, false);
                }
            }
        }
    }

    private void performIssueLinking(IssueEvent event){
        // Runs for every event type; any filtering by event type is left to the handler.
        IssueLinkerHandler issueLinkerHandler = new IssueLinkerHandler(customFieldManager, propertyService, issueService, commentManager, issueManager, issueLinkService, attachmentManager, settingsCache);
        issueLinkerHandler.performIssueLinking(event);
    }

    private void performMentions(IssueEvent event)
    {
        Long eventTypeId = event.getEventTypeId();
        ApplicationUser remoteUser = event.getUser(); //get the user who triggered the event
        // Recipients are resolved for every event before the type checks, even for events that end
        // up sending no mentions.
        Set<NotificationRecipient> recipients = notificationSchemeManager.getRecipients(event); //get the users associated with this event

        if (eventTypeId.equals(EventType.ISSUE_COMMENTED_ID) || eventTypeId.equals(EventType.ISSUE_COMMENT_EDITED_ID)){
            // For a comment edit the previous version is in the "originalcomment" parameter; for a
            // new comment it is absent and null is passed.
            Comment originalComment = (Comment)event.getParams().get("originalcomment");
            mentionService.sendCommentMentions(remoteUser, recipients, event.getIssue(), event.getComment(), originalComment);

        } else if (eventTypeId.equals(EventType.ISSUE_CREATED_ID)) {
            mentionService.sendIssueCreateMentions(remoteUser, recipients, event.getIssue());

        } else if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
            mentionService.sendIssueEditMentions(remoteUser, recipients, event.getIssue(), event.getComment());

        } else if (eventTypeId.equals(EventType.ISSUE_COMMENT_DELETED_ID)) {
            // Deleting a comment goes through the same edit-mention path as an issue update.
            mentionService.sendIssueEditMentions(remoteUser, recipients, event.getIssue(), event.getComment());

        } else if (event.getComment() != null) {
            mentionService.sendCommentMentions(remoteUser, recipients, event.getIssue(), event.getComment(), null);
        }
    }

    private void performAttach(IssueEvent event){
        // USE_JIRA_LINKS picks one of two paths: the native handler alone, or the JEditor handler
        // followed by the temporary-upload handler, in that order, on the same event.
        boolean isJiraLinks = BooleanUtils.toBoolean(settingsCache.getCachedConfigByType("USE_JIRA_LINKS"));

        if (isJiraLinks) {
            NativeAttachHandler nativeAttachHandler = new NativeAttachHandler(commentManager, issueService, customFieldManager, attachmentManager, settingsCache);
            nativeAttachHandler.processAttaching(event);
        } else {
            JEditorAttachHandler jEditorAttachHandler = new JEditorAttachHandler(commentManager, issueService, customFieldManager, attachmentManager, settingsCache);
            jEditorAttachHandler.processAttaching(event);

            TempAttachHandler tempAttachHandler = new TempAttachHandler(commentManager, issueService, customFieldManager, attachmentManager, settingsCache);
            tempAttachHandler.processEvent(event);
        }
    }

    private void performIssueUploadsRetention (IssueEvent event){
        // Enabled only by the exact string "true"; unlike the BooleanUtils checks elsewhere in
        // this class, "TRUE" or "yes" leave retention off.
        if (advancedManager.getParamFromCache("AUTODELETE_UPLOADS").equals("true")){
            IssueUploadsHandler issueUploadsHandler = new IssueUploadsHandler(commentManager, issueService, customFieldManager, attachmentManager, settingsCache);
            issueUploadsHandler.processEvent(event);
        }
    }
}
