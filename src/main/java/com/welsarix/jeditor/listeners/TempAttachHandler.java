/*
 * Makes temporary uploads permanent once an issue event refers to them. processEvent chooses a
 * text source by event type, scans it for upload links and passes each upload id it finds to
 * UploadUtils.renameTempFile. Created issues are scanned through the base class's joined
 * create-field values. Every other handled type scans the comment body followed by each new value
 * in the change log. Event types that match no branch are ignored.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.comments.CommentManager;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.utils.AttachUtils;
import com.welsarix.jeditor.utils.UploadUtils;

import java.util.Map;

import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * An event handler that grabs all temporary uploads referenced in the modified/created
 * issues and renames their temporary files so they are kept.
 */
public class TempAttachHandler extends BaseHandler {
    private static final Logger log = LoggerFactory.getLogger(TempAttachHandler.class);

    TempAttachHandler(CommentManager commentManager, IssueService issueService, CustomFieldManager customFieldManager, AttachmentManager attachmentManager, SettingsCache settingsCache) {
        super(customFieldManager, Origin.getInstance().getPropertyService(), issueService, commentManager, attachmentManager, settingsCache);
    }

    /**
     * The creation check comes first, so a created event never reaches the update branches. Any id
     * of 10000 or more falls into the second branch along with ISSUE_UPDATED_ID. The comment,
     * assignment, resolution, reopen, close and generic branches all run the same update-field
     * scan.
     */
    void processEvent(IssueEvent issueEvent) {
        Long eventTypeId = issueEvent.getEventTypeId();
        if (eventTypeId.equals(EventType.ISSUE_CREATED_ID)) {
            Map<String, String> ckUploads = collectUrlsFromCreatedFields(issueEvent);
            // Only the map's keys are used, as upload ids; the values found alongside them play no
            // part here.
            for (String ckUploadId : ckUploads.keySet()) {
                UploadUtils.renameTempFile(ckUploadId);
            }
        } else if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID) || eventTypeId >= 10000) {
            Map<String, String> ckUploads = collectUrlsFromUpdatedFields(issueEvent);
            for (String ckUploadId : ckUploads.keySet()) {
                UploadUtils.renameTempFile(ckUploadId);
            }
        } else if (eventTypeId.equals(EventType.ISSUE_COMMENTED_ID)
                || eventTypeId.equals(EventType.ISSUE_COMMENT_EDITED_ID)
                || eventTypeId.equals(EventType.ISSUE_ASSIGNED_ID)
                || eventTypeId.equals(EventType.ISSUE_RESOLVED_ID)
                || eventTypeId.equals(EventType.ISSUE_REOPENED_ID)
                || eventTypeId.equals(EventType.ISSUE_CLOSED_ID)) {
            Map<String, String> ckUploads = collectUrlsFromUpdatedFields(issueEvent);
            for (String ckUploadId : ckUploads.keySet()) {
                UploadUtils.renameTempFile(ckUploadId);
            }
        } else if (eventTypeId.equals(EventType.ISSUE_GENERICEVENT_ID)) {
            Map<String, String> ckUploads = collectUrlsFromUpdatedFields(issueEvent);
            for (String ckUploadId : ckUploads.keySet()) {
                UploadUtils.renameTempFile(ckUploadId);
            }
        }
    }

    private Map<String, String> collectUrlsFromCreatedFields(IssueEvent issueEvent) {
        String newValuesJoin = getCreateFieldsJoin(issueEvent);
        return UploadUtils.findUploadLink(newValuesJoin, false);
    }

    private Map<String, String> collectUrlsFromUpdatedFields(IssueEvent issueEvent) {
        StringBuilder newValuesJoin = new StringBuilder();
        //consolidate all new values, including comment body, into a single string
        newValuesJoin.append(AttachUtils.getCommentBody(issueEvent));
        GenericValue changeLog = issueEvent.getChangeLog();
        // With no change log, only the comment body is scanned.
        if (changeLog != null) {
            try {
                // Each related ChildChangeItem row adds its newstring value. If reading the rows
                // fails, the error is logged with the issue key and the text gathered so far is
                // still scanned, so a partly read change log still keeps the uploads it named.
                for (GenericValue changeItem : changeLog.getRelated("ChildChangeItem")) {
                    newValuesJoin.append((String) changeItem.get("newstring"));
                }
            } catch (Exception e) {
                log.error("JEDITOR Temporary Attachments Handler: caught exception when processing change log of issue {}", issueEvent.getIssue().getKey(), e);
            }
        }
        return UploadUtils.findUploadLink(newValuesJoin.toString(), false);
    }
}
