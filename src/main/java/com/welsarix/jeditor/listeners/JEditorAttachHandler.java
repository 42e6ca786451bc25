/*
 * Copies files referenced by upload links in issue text into issue attachments when isAttach
 * allows it, leaving the text itself unchanged. On creation it scans the created fields' text. On
 * other handled events it compares the new comment body and new change-log values against the old
 * ones, and attaches only upload ids that newly appear. attachImage attaches each id once and,
 * outside creation, sends one ISSUE_UPDATED event that carries all the attachment change items.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.CommentImpl;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.util.IssueUpdateBean;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.user.ApplicationUser;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.utils.AttachUtils;
import com.welsarix.jeditor.utils.UploadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class JEditorAttachHandler extends BaseHandler {

    private static final Logger log = LoggerFactory.getLogger(JEditorAttachHandler.class);

    JEditorAttachHandler(CommentManager commentManager, IssueService issueService,
                         CustomFieldManager customFieldManager, AttachmentManager attachmentManager,
                         SettingsCache settingsCache) {
        super(customFieldManager, Origin.getInstance().getPropertyService(), issueService,
              commentManager, attachmentManager, settingsCache);
    }

    /**
     * Events that trigger no attaching are those other than creation, update, the six comment and
     * workflow types, the generic event, and custom ids of 10000 or more.
     */
    void processAttaching(IssueEvent issueEvent) {
        if (!isAttach()) {
            return;
        }

        Long eventTypeId = issueEvent.getEventTypeId();
        if (eventTypeId.equals(EventType.ISSUE_CREATED_ID)) {
            attachCreatedFields(issueEvent);
        } else if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
            // Updates, generic and custom events, and the comment and workflow events all use the
            // same old-versus-new diff and dispatch an update event.
            attachImage(issueEvent.getIssue(), getIssueUpdatedAttachMap(issueEvent), issueEvent.getUser(), true);
        } else if (!eventTypeId.equals(EventType.ISSUE_COMMENTED_ID)
            && !eventTypeId.equals(EventType.ISSUE_COMMENT_EDITED_ID)
            && !eventTypeId.equals(EventType.ISSUE_ASSIGNED_ID)
            && !eventTypeId.equals(EventType.ISSUE_RESOLVED_ID)
            && !eventTypeId.equals(EventType.ISSUE_REOPENED_ID)
            && !eventTypeId.equals(EventType.ISSUE_CLOSED_ID)) {
            // Custom event types have ids of 10000 and above and are handled like updates.
            if (eventTypeId.equals(EventType.ISSUE_GENERICEVENT_ID)) {
                attachImage(issueEvent.getIssue(), getIssueUpdatedAttachMap(issueEvent), issueEvent.getUser(), true);
            } else if (eventTypeId >= 10000L) {
                attachImage(issueEvent.getIssue(), getIssueUpdatedAttachMap(issueEvent), issueEvent.getUser(), true);
            }
        } else {
            attachImage(issueEvent.getIssue(), getIssueUpdatedAttachMap(issueEvent), issueEvent.getUser(), true);
        }
    }

    private void attachCreatedFields(IssueEvent issueEvent) {
        // Passing false means creation never fires an extra ISSUE_UPDATED event for the
        // attachments.
        attachImage(issueEvent.getIssue(), getIssueCreatedAttachMap(issueEvent), issueEvent.getUser(), false);
    }

    private Map<String, String> getIssueCreatedAttachMap(IssueEvent issueEvent) {
        String newValuesJoin = getCreateFieldsJoin(issueEvent);
        // The map's keys are used as upload ids and its values as attachment file names.
        return UploadUtils.findUploadLink(newValuesJoin, true);
    }

    private Map<String, String> getIssueUpdatedAttachMap(IssueEvent issueEvent) {
        try {
            Map<String, Object> params = issueEvent.getParams();
            GenericValue changeLog = issueEvent.getChangeLog();

            StringBuilder newValuesJoin = new StringBuilder();
            StringBuilder oldValuesJoin = new StringBuilder();

            // The new comment body comes first. The old body comes from the "originalcomment"
            // parameter when the event carries it.
            newValuesJoin.append(AttachUtils.getCommentBody(issueEvent));
            if (params != null && params.containsKey("originalcomment")) {
                // A value of another type raises ClassCastException, which the catch below turns
                // into an empty map.
                CommentImpl oldComment = (CommentImpl) params.get("originalcomment");
                if (oldComment != null) {
                    oldValuesJoin.append(oldComment.getBody());
                }
            }

            if (changeLog != null) {
                // Each change item adds its new and old strings with no separator. A null value is
                // appended as the text "null".
                for (GenericValue changeItem : changeLog.getRelated("ChildChangeItem")) {
                    newValuesJoin.append((String) changeItem.get("newstring"));
                    oldValuesJoin.append((String) changeItem.get("oldstring"));
                }
            }

            Map<String, String> newAttachMap = UploadUtils.findUploadLink(newValuesJoin.toString(), true);
            Map<String, String> oldAttachMap = UploadUtils.findUploadLink(oldValuesJoin.toString(), true);
            Map<String, String> finalMap = new HashMap<>();
            // The diff goes by upload id only. Example: the new text links ids A and B and the old
            // text links A, so the result holds just B with its file name.
            for (Map.Entry<String, String> entry : newAttachMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!oldAttachMap.containsKey(key)) {
                    finalMap.put(key, value);
                }
            }
            return finalMap;
        } catch (Exception exception) {
            log.error("JEDITOR: exception in attachment handler", exception);
            return Collections.emptyMap();
        }
    }

    private void attachImage(Issue issue, Map<String, String> attachMap, ApplicationUser user, boolean dispatchIssueUpdate) {
        if (attachMap.isEmpty()) {
            return;
        }

        // Ids already attached are recorded by appending them to one string, and later entries are
        // tested with indexOf against it.
        StringBuilder uniqueUploads = new StringBuilder();
        Collection<ChangeItemBean> attachmentChangeItemBeans = new ArrayList<>();

        for (Map.Entry<String, String> entry : attachMap.entrySet()) {
            String attachId = entry.getKey();
            String filename = entry.getValue();
            // Each entry has its own try, so one failed upload is logged and skipped while the
            // rest are still attached.
            try {
                if (uniqueUploads.indexOf(attachId) < 0) {
                    File file = UploadUtils.getFileById(attachId);
                    ChangeItemBean attachmentChangeItemBean = AttachUtils.attachImage(file, filename, issue);
                    attachmentChangeItemBeans.add(attachmentChangeItemBean);
                    uniqueUploads.append(attachId);
                }
            } catch (Exception exception) {
                // The exception is passed as the last array element so the logger can print its
                // stack trace.
                log.error("JEDITOR: failed to attach image {} to issue {}",
                        new Object[]{attachId, issue.getKey(), exception}
                );
            }
        }

        try {
            // The event is fired only when requested and when at least one attachment succeeded,
            // and it carries all of their change items at once.
            if (dispatchIssueUpdate && !attachmentChangeItemBeans.isEmpty()) {
                // The same issue object serves as both the old and new issue, so the update
                // records only the attachment change items set below.
                IssueUpdateBean issueUpdateBean = new IssueUpdateBean(issue, issue, EventType.ISSUE_UPDATED_ID, user);
                issueUpdateBean.setDispatchEvent(true);
                issueUpdateBean.setChangeItems(attachmentChangeItemBeans);
                IssueUpdater issueUpdater = ComponentAccessor.getComponent(IssueUpdater.class);
                issueUpdater.doUpdate(issueUpdateBean, true);
            }
        } catch (Exception exception) {
            log.error(
                    "JEDITOR: an unexpected error occurred when firing the ISSUE_UPDATED event after attaching files to issue {}",
                    issue.getKey(), exception
            );
        }
    }
}
