/*
 * Helpers that join text from an issue event into single strings, so each caller can scan one blob
 * instead of walking fields itself. Three sources are covered: the fields of a newly created
 * issue, the before and after values of an edit or comment change, and all of an issue's comments.
 * Custom text areas and comments count only when the field layout gives them the
 * "jeditor-renderer" renderer; description and environment are always included.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentImpl;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.AttachUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class BaseHandler {
    CustomFieldManager customFieldManager;
    IssueService issueService;
    CommentManager commentManager;
    AttachmentManager attachmentManager;
    protected PropertyService propertyService;
    /**
     * Looked up through ComponentAccessor at construction rather than passed in like the other
     * services.
     */
    private final FieldLayoutManager fieldLayoutManager;
    final SettingsCache settingsCache;

    BaseHandler(CustomFieldManager customFieldManager, PropertyService propertyService, IssueService issueService, CommentManager commentManager, AttachmentManager attachmentManager, SettingsCache settingsCache){
        this.customFieldManager = customFieldManager;
        this.propertyService = propertyService;
        this.issueService = issueService;
        this.commentManager = commentManager;
        this.attachmentManager = attachmentManager;
        this.settingsCache = settingsCache;
        fieldLayoutManager = ComponentAccessor.getFieldLayoutManager();
    }

    /**
     * BooleanUtils reads "true", "yes" or "on" in any case as true; a missing setting (null) gives
     * false.
     */
    protected boolean isAttach(){
        return BooleanUtils.toBoolean(settingsCache.getCachedConfigByType("ATTACH_UPLOADS"));
    }

    private boolean isRenderedByJEditor(Issue issue, String fieldId){
        // Resolved per issue, because the field layout, and so the renderer, depends on the
        // issue's project and type.
        return fieldLayoutManager.getFieldLayout(issue).getRendererTypeForField(fieldId).equals("jeditor-renderer");
    }
    /**
     * Parts are joined with no separator, so the result is only good for searching the content,
     * not for splitting it back apart.
     */
    String getCreateFieldsJoin(IssueEvent issueEvent) {
        StringBuilder sb = new StringBuilder();
        Issue issue = issueEvent.getIssue();
        sb.append(issue.getDescription());
        sb.append(issue.getEnvironment());

        List<CustomField> cfs = customFieldManager.getCustomFieldObjects(issue);

        for (CustomField cf : cfs){
            // Only text-area custom fields are appended, and only when the JEditor renderer is set
            // for that field in the issue's layout.
            if (cf.getCustomFieldType() instanceof TextAreaCFType && isRenderedByJEditor(issue, cf.getId()))
                sb.append(issue.getCustomFieldValue(cf));
        }

        return sb.toString();
    }

    Map<String, String> getOldAndNewEventFieldsJoin(IssueEvent issueEvent) {
        try {
            Map params = issueEvent.getParams();
            GenericValue changeLog = issueEvent.getChangeLog();
            StringBuilder newValuesJoin = new StringBuilder();
            StringBuilder oldValuesJoin = new StringBuilder();
            // The new-side join starts with the current comment body, so a comment event
            // contributes text even when there is no change log.
            newValuesJoin.append(AttachUtils.getCommentBody(issueEvent));

            // On a comment edit the previous comment is carried in the "originalcomment" event
            // parameter and becomes the start of the old-side join.
            if (params != null && params.containsKey("originalcomment")) {
                CommentImpl oldComment = (CommentImpl) params.get("originalcomment");
                if (oldComment != null)
                    oldValuesJoin.append(oldComment.getBody());
            }

            if (changeLog != null) {
                List<GenericValue> changeLogItems = changeLog.getRelated("ChildChangeItem");

                // Each change item adds its new and old strings in the same order, so position N
                // in both joins comes from the same changed field.
                for (GenericValue changeItem : changeLogItems) {
                    newValuesJoin.append((String) changeItem.get("newstring"));
                    oldValuesJoin.append((String) changeItem.get("oldstring"));
                }
            }

            Map<String, String> result = new HashMap<>();
            result.put("oldValuesJoin", oldValuesJoin.toString());
            result.put("newValuesJoin", newValuesJoin.toString());

            return result;
        } catch (GenericEntityException exception){
            return null;
        }
    }

    String getCommentsJoin(IssueEvent issueEvent){
        StringBuilder sb = new StringBuilder();
        Issue issue = issueEvent.getIssue();

        // Returns an empty string when comments do not use the JEditor renderer, so callers see no
        // comment text at all.
        if (!isRenderedByJEditor(issue, "comment"))
            return "";

        List<Comment> issueComments = commentManager.getComments(issue);

        for (Comment comment : issueComments){
            sb.append(comment.getBody());
        }

        return sb.toString();
    }
}
