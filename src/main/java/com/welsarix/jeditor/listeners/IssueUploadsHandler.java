/*
 * Cleans up stored upload files when a comment is edited or deleted, so files that no longer
 * appear in any issue text are removed. Both paths take the old and new comment text that
 * BaseHandler joins from the event, collect the upload names linked in that text, and keep only
 * names that are truly unreferenced. A name counts as unreferenced when a text search returns a
 * non-null count of zero or less and this issue's description, textarea custom fields and comments
 * no longer contain it. The matching files are deleted only after every name has been checked.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.utils.SearchUtils;
import com.welsarix.jeditor.utils.UploadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueUploadsHandler extends BaseHandler {

    private static final Logger log = LoggerFactory.getLogger(IssueUploadsHandler.class);

    IssueUploadsHandler(CommentManager commentManager, IssueService issueService,
                        CustomFieldManager customFieldManager, AttachmentManager attachmentManager,
                        SettingsCache settingsCache) {
        super(customFieldManager, Origin.getInstance().getPropertyService(), issueService,
              commentManager, attachmentManager, settingsCache);
    }

    /**
     * Only comment-edited and comment-deleted events do anything here; every other event type
     * returns without touching uploads.
     */
    void processEvent(IssueEvent issueEvent) {
        Long eventTypeId = issueEvent.getEventTypeId();

        if (eventTypeId.equals(EventType.ISSUE_COMMENT_EDITED_ID)) {
            executeRetentionPolicyOnCommentEdit(issueEvent);
        } else if (eventTypeId.equals(EventType.ISSUE_COMMENT_DELETED_ID)) {
            executeRetentionPolicyOnCommentDelete(issueEvent);
        }

    }

    private void executeRetentionPolicyOnCommentEdit(IssueEvent issueEvent) {

        // The map holds the joined text under "newValuesJoin" and "oldValuesJoin"; a null map
        // means extraction failed, and nothing is deleted.
        Map<String, String> eventValues = getOldAndNewEventFieldsJoin(issueEvent);
        if (eventValues == null) {
            log.error(
                "JEDITOR Issue Uploads Handler: failed to extract comment field values from CommentEdited event of issue {}",
                issueEvent.getIssue().getKey()
            );
            return;
        }

        // Sets collapse repeated links, so an upload linked twice in one body is checked once.
        Set<String> newUploadNames = findCkUploadNamesInData(eventValues.get("newValuesJoin"));
        Set<String> oldUploadNames = findCkUploadNamesInData(eventValues.get("oldValuesJoin"));
        List<String> orphanedUploadNames = new ArrayList<>();

        for (String oldUploadName : oldUploadNames) {

            if (newUploadNames.contains(oldUploadName)) {
                // The old upload name is still present in the new comment body, do
                // not delete the upload
                continue;
            }

            // Example: the old body links "a.png" and "b.png" and the new body links only "a.png",
            // so only "b.png" reaches this search. A null count is treated as still referenced, so
            // that upload is kept.
            Long count = findIssueCountByUploadName(oldUploadName, issueEvent.getUser());
            if (count != null && count <= 0 && !issueContainsTextInFieldsOrComments(issueEvent.getIssue(), oldUploadName)) {
                // The upload is orphaned only when no issue is found for it and it no longer
                // appears in this issue's description, textarea fields or comments
                orphanedUploadNames.add(oldUploadName);
            }
        }

        // An empty list deletes nothing.
        deleteUploadedFiles(orphanedUploadNames);
    }

    private void executeRetentionPolicyOnCommentDelete(IssueEvent issueEvent) {

        Map<String, String> eventValues = getOldAndNewEventFieldsJoin(issueEvent);
        if (eventValues == null) {
            // There was an error while extracting values from the event, log and return
            log.error(
                "JEDITOR Issue Uploads Handler: failed to extract the comment body from CommentDeleted event of issue {}",
                issueEvent.getIssue().getKey()
            );
            return;
        }

        // A deleted comment has no new body to compare against, so every upload named in the
        // removed text is a candidate.
        Set<String> oldUploadNames = findCkUploadNamesInData(eventValues.get("oldValuesJoin"));
        List<String> orphanedUploadNames = new ArrayList<>();
        for (String oldUploadName : oldUploadNames) {
            Long count = findIssueCountByUploadName(oldUploadName, issueEvent.getUser());
            if (count != null && count <= 0 && !issueContainsTextInFieldsOrComments(issueEvent.getIssue(), oldUploadName)) {
                // The upload is orphaned only when no issue is found for it and it no longer
                // appears in this issue's description, textarea fields or comments
                orphanedUploadNames.add(oldUploadName);
            }
        }

        deleteUploadedFiles(orphanedUploadNames);
    }

    /**
     * Only the keys of the map returned by findUploadLink are used; its values are discarded.
     */
    private Set<String> findCkUploadNamesInData(String data) {
        return UploadUtils.findUploadLink(data, false).keySet();
    }

    private boolean issueContainsTextInFieldsOrComments(Issue issue, String text) {

        // A null description is skipped rather than searched.
        if (issue.getDescription() != null && issue.getDescription().contains(text)) {
            return true;
        }

        List<CustomField> customFields = customFieldManager.getCustomFieldObjects(issue);
        for (CustomField customField : customFields) {
            if (customField.getCustomFieldType() instanceof TextAreaCFType) {
                // Only textarea custom fields are searched. Objects.toString turns a null value
                // into the string "null", so an unset field does not throw.
                if (Objects.toString(issue.getCustomFieldValue(customField)).contains(text)) {
                    return true;
                }
            }
        }

        // Comment bodies are matched as plain substrings, so any comment that still mentions the
        // name keeps the file.
        List<Comment> comments = commentManager.getComments(issue);
        for (Comment comment : comments) {
            if (comment.getBody().contains(text)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Passes the event's user along with the name. The callers treat only a non-null result of
     * zero or less as "no issue found".
     */
    private Long findIssueCountByUploadName(String uploadName, ApplicationUser user) {
        return SearchUtils.findIssueCountByText(uploadName, user);
    }

    /**
     * Files are deleted one name at a time, in list order.
     */
    private void deleteUploadedFiles(List<String> uploadNames) {
        for (String uploadName : uploadNames) {
            UploadUtils.deleteFileByName(uploadName);
        }
    }
}
