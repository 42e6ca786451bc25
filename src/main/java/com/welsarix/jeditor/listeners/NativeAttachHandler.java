/*
 * Turns upload links in issue text into native attachment links. It attaches the referenced files,
 * rewrites the text to point at the attachments, deletes the upload files and saves the rewritten
 * text. attachImage finds each link, then either reuses an existing attachment with the same name
 * and size or creates a new one, and records its id. replaceLinksToNative swaps each link for an
 * attachment link, and deleteCkUploads removes the upload files. The order matters: the attachment
 * id must exist before the text is rewritten, and the upload is removed only after its link has
 * been replaced. Field changes are saved through SystemUtils.updateIssueWithParams, and comment
 * changes through CommentManager.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.comments.MutableComment;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.util.IssueUpdateBean;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.utils.AttachUtils;
import com.welsarix.jeditor.utils.SystemUtils;
import com.welsarix.jeditor.utils.UploadUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NativeAttachHandler extends BaseHandler {

    private static final Logger log = LoggerFactory.getLogger(NativeAttachHandler.class);

    NativeAttachHandler(CommentManager commentManager, IssueService issueService,
                        CustomFieldManager customFieldManager, AttachmentManager attachmentManager,
                        SettingsCache settingsCache) {
        super(customFieldManager, Origin.getInstance().getPropertyService(), issueService,
              commentManager, attachmentManager, settingsCache);
    }

    /**
     * Nothing happens unless isAttach allows it. Event types outside the branches below are
     * ignored.
     */
    void processAttaching(IssueEvent issueEvent) {

        if (!isAttach()) {
            return;
        }

        Long eventTypeId = issueEvent.getEventTypeId();

        if (eventTypeId.equals(EventType.ISSUE_CREATED_ID)) {
            attachCreatedFields(issueEvent);
        } else if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
            attachUpdatedFields(issueEvent);
        } else if (eventTypeId.equals(EventType.ISSUE_COMMENT_EDITED_ID)
            || eventTypeId.equals(EventType.ISSUE_COMMENTED_ID)
            || eventTypeId.equals(EventType.ISSUE_ASSIGNED_ID)
            || eventTypeId.equals(EventType.ISSUE_RESOLVED_ID)
            || eventTypeId.equals(EventType.ISSUE_REOPENED_ID)
            || eventTypeId.equals(EventType.ISSUE_CLOSED_ID)) {
            // Comment and workflow events rewrite only the comment attached to the event.
            processComment(issueEvent);
        } else if (eventTypeId.equals(EventType.ISSUE_GENERICEVENT_ID) || (eventTypeId >= 10000)) {
            // Generic and custom events rescan the current description, environment and textarea
            // fields, as on creation, and then process the comment.
            attachCreatedFields(issueEvent);
            processComment(issueEvent);
        }

    }

    private void processComment(IssueEvent issueEvent) {

        // The event's comment text only decides whether to continue; the body that gets rewritten
        // is reloaded from the stored comment below.
        String newComment = AttachUtils.getCommentBody(issueEvent);
        if (Strings.isNullOrEmpty(newComment)) {
            return;
        }

        Issue issue = issueEvent.getIssue();
        Comment comment = issueEvent.getComment();
        // A mutable copy is loaded by id so that setBody and update write back to the stored
        // comment.
        MutableComment mc = commentManager.getMutableComment(comment.getId());
        // Passing true means a new attachment added from a comment fires an ISSUE_UPDATED event.
        List<AttachStruct> attached = attachImage(issue, mc.getBody(), issueEvent.getUser(), true);

        if (!attached.isEmpty()) {
            // Links are rewritten before the uploads are deleted, so the text never points only at
            // a removed file.
            String repText = replaceLinksToNative(mc.getBody(), attached);
            deleteCkUploads(attached);

            mc.setBody(repText);
            // Passing false asks CommentManager not to dispatch an event for this save.
            commentManager.update(mc, false);
        }
    }

    /**
     * Attaches files from Description, Environment, all TextArea custom fields
     *
     * @param issueEvent
     *            - event
     */
    private void attachCreatedFields(IssueEvent issueEvent) {

        Issue iss = issueEvent.getIssue();
        // One parameters object collects every rewritten field, so a single update saves them
        // together.
        IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
        boolean hasAttachments = false;

        // Creation paths pass false, so attaching here fires no extra ISSUE_UPDATED event.
        List<AttachStruct> attached = attachImage(iss, iss.getDescription(), issueEvent.getUser(), false);
        if (!attached.isEmpty()) {
            hasAttachments = true;
            String repText = replaceLinksToNative(iss.getDescription(), attached);
            deleteCkUploads(attached);
            issueInputParameters.setDescription(repText);
        }

        attached = attachImage(iss, iss.getEnvironment(), issueEvent.getUser(), false);
        if (!attached.isEmpty()) {
            hasAttachments = true;
            String repText = replaceLinksToNative(iss.getEnvironment(), attached);
            deleteCkUploads(attached);
            issueInputParameters.setEnvironment(repText);
        }

        List<CustomField> cfs = customFieldManager.getCustomFieldObjects(iss);
        for (CustomField cf : cfs) {
            if (cf.getCustomFieldType() instanceof TextAreaCFType) {
                // The textarea value is cast to String. A null value returns an empty list from
                // attachImage and is skipped.
                attached = attachImage(iss, (String) iss.getCustomFieldValue(cf), issueEvent.getUser(), false);
                if (!attached.isEmpty()) {
                    hasAttachments = true;
                    String repText = replaceLinksToNative((String) iss.getCustomFieldValue(cf), attached);
                    deleteCkUploads(attached);
                    issueInputParameters.addCustomFieldValue(cf.getId(), repText);
                }
            }
        }

        // The issue is saved only if at least one field was rewritten.
        if (hasAttachments) {
            SystemUtils.updateIssueWithParams(iss, issueInputParameters, issueEvent.getUser(), log);
        }

    }

    private void attachUpdatedFields(IssueEvent issueEvent) {

        boolean hasAttachments = false;

        try {
            Issue issue = issueEvent.getIssue();
            IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
            // The comment is handled first and saved on its own through CommentManager, so a later
            // failure in this method does not undo it.
            processComment(issueEvent);

            // Description, environment and Custom fields
            GenericValue changeLog = issueEvent.getChangeLog();

            if (changeLog != null) {
                // Each change item is matched by its "field" name for description and environment,
                // and by fieldtype "custom" for custom fields.
                for (GenericValue changeItem : changeLog.getRelated("ChildChangeItem")) {

                    if (changeItem.get("field").equals("description")) {

                        // The change log's new string is the value after the update, so only text
                        // that is now present is attached and rewritten.
                        String newstring = (String) changeItem.get("newstring");
                        List<AttachStruct> attached = attachImage(issue, newstring, issueEvent.getUser(), true);
                        if (!attached.isEmpty()) {
                            String repText = replaceLinksToNative(newstring, attached);
                            deleteCkUploads(attached);
                            issueInputParameters.setDescription(repText);
                            hasAttachments = true;
                        }

                    } else if (changeItem.get("field").equals("environment")) {

                        if (changeItem.get("field").equals("environment")) {

                            String newstring = (String) changeItem.get("newstring");
                            List<AttachStruct> attached = attachImage(issue, newstring, issueEvent.getUser(), true);
                            if (!attached.isEmpty()) {
                                String repText = replaceLinksToNative(newstring, attached);
                                deleteCkUploads(attached);
                                issueInputParameters.setEnvironment(repText);
                                hasAttachments = true;
                            }

                        }

                    } else if (changeItem.get("fieldtype").equals("custom")) {

                        // Unlike creation, there is no textarea check here, so any custom field
                        // that resolves by name is scanned.
                        CustomField cf = getCustomFieldFromChangeItem(issue, changeItem);

                        if (cf != null) {

                            String newstring = (String) changeItem.get("newstring");
                            List<AttachStruct> attached = attachImage(issue, newstring, issueEvent.getUser(), true);

                            if (!attached.isEmpty()) {
                                String repText = replaceLinksToNative(newstring, attached);
                                deleteCkUploads(attached);
                                issueInputParameters.addCustomFieldValue(cf.getId(), repText);
                                hasAttachments = true;
                            }
                        }
                    }
                }
                // This save sits inside the change-log check, so with no change log only the
                // comment is processed.
                if (hasAttachments) {
                    SystemUtils.updateIssueWithParams(issue, issueInputParameters, issueEvent.getUser(), log);
                }
            }
        } catch (Exception exception) {
            // An exception stops the remaining change items and the save; uploads already attached
            // and deleted stay that way.
            log.error("JEDITOR: exception in attachment handler", exception);
        }

    }

    /**
     * Field names are not unique, so the first field with this name that is in the issue's scope
     * is returned. Example: two fields named "Notes", of which only one applies to the issue,
     * resolve to that one. A null result makes the caller skip the change item.
     */
    private CustomField getCustomFieldFromChangeItem(Issue issue, GenericValue changeItem) {

        String fieldName = (String) changeItem.get("field");
        Collection<CustomField> namedCustomFields = customFieldManager.getCustomFieldObjectsByName(fieldName);
        List<CustomField> issueCustomFields = customFieldManager.getCustomFieldObjects(issue);
        for (CustomField customField : namedCustomFields) {
            if (issueCustomFields.contains(customField)) {
                return customField;
            }
        }
        return null;
    }

    /**
     * Attach files to issue.
     *
     * @param issue
     *            - issue
     * @param body
     *            - body that contain img tags with links to uploads
     * @param dispatchIssueUpdate
     *            - if TRUE, dispatch the ISSUE_UPDATED event that results from the added attachment.
     * @return list with a necessary info for attached files
     */
    private List<AttachStruct> attachImage(Issue issue, String body, ApplicationUser user, boolean dispatchIssueUpdate) {

        // A null or empty body yields a new empty list, which callers treat as "nothing attached".
        if (Strings.isNullOrEmpty(body)) {
            return Lists.newArrayList();
        }

        // Each link occurrence becomes its own AttachStruct, so the same upload linked twice gives
        // two entries that share an attachId.
        List<AttachStruct> uploads = UploadUtils.findUploadSrcLinks(body);
        // Maps each upload id to its attachment id, so repeated links to one upload reuse a single
        // attachment. Example: a body links upload X twice, and the first entry creates attachment
        // 501, so the second entry gets 501 without attaching again.
        HashMap<String, String> uniqueUploads = new HashMap<>();
        // The existing attachments are fetched once before the loop; duplicates within this body
        // are handled by uniqueUploads instead.
        List<Attachment> attachments = attachmentManager.getAttachments(issue);
        Collection<ChangeItemBean> attachmentChangeItemBeans = new ArrayList<>();

        for (AttachStruct upload : uploads) {
            try {
                if (!uniqueUploads.containsKey(upload.attachId)) {
                    File file = UploadUtils.getFileById(upload.attachId);
                    Attachment attachment = AttachUtils.getIssueAttachByName(issue, upload.fileName, attachments);
                    // An existing attachment is reused only when both the name and the byte size
                    // match. Example: an existing "shot.png" of 2048 bytes is reused for a
                    // 2048-byte upload, while a 4096-byte upload is attached anew.
                    if (attachment != null && attachment.getFilesize().equals(file.length())) {
                        upload.attachmentId = attachment.getId().toString();
                    } else {
                        ChangeItemBean attachmentChangeItemBean = AttachUtils.attachImage(file, upload.fileName, issue);
                        attachmentChangeItemBeans.add(attachmentChangeItemBean);
                        // The change item's "to" value is used as the new attachment id.
                        upload.attachmentId = attachmentChangeItemBean.getTo();
                    }
                    uniqueUploads.put(upload.attachId, upload.attachmentId);
                } else {
                    upload.attachmentId = uniqueUploads.get(upload.attachId);
                }
            } catch (Exception exception) {
                log.error("JEDITOR: exception in attachment handler (native links)", exception);
                // A failed entry gets a null id, so it is dropped below. Its link is then left as
                // it was and its upload is not deleted.
                upload.attachmentId = null;
            }
        }

        try {
            // One event covers all newly created attachments; reused attachments add no change
            // items.
            if (dispatchIssueUpdate && !attachmentChangeItemBeans.isEmpty()) {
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

        // Only entries with an attachment id are returned; these are the links the callers rewrite
        // and the uploads they delete.
        uploads.removeIf(input -> Strings.isNullOrEmpty(Objects.requireNonNull(input).attachmentId));
        return uploads;
    }

    /**
     * Replace all necessary links to native ones
     *
     * @param body
     *            - current body
     * @param attached
     *            - info for attachments
     * @return new body
     */
    private String replaceLinksToNative(String body, List<AttachStruct> attached) {
        try {
            // Each entry replaces the first remaining occurrence of its srcReplace text. Because
            // there is one entry per occurrence, repeated links are replaced in turn.
            StringBuilder sb = new StringBuilder(body);
            for (AttachStruct attachment : attached) {
                int start = sb.indexOf(attachment.srcReplace);
                int end = start + attachment.srcReplace.length();
                // Entries with a src become a link to the attachment by id and file name; entries
                // without one become just the file name.
                if (attachment.src != null) {
                    sb.replace(start, end, AttachUtils.getAttachmentLink(attachment.attachmentId,
                                                                         attachment.fileName, ""));
                } else {
                    sb.replace(start, end, attachment.fileName);
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException uee) {
            // Log to the console.
            System.console().printf("JEditor: UnsupportedEncodingException when processing attachments (Attach Uploads - "
                                    + "Native Links)");
            // If building a link fails with this encoding exception, the whole body is returned
            // unchanged.
            return body;
        }
    }

    private void deleteCkUploads(List<AttachStruct> attached) {
        for (AttachStruct attachment : attached) {
            // Deletion goes by upload id, not by the attachment's file name.
            UploadUtils.deleteFileByName(attachment.attachId);
        }
    }

}
