/*
 * Contract for storing and finding attachments taken from email; @Transactional runs each call in
 * an Active Objects transaction.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.List;

@Transactional
public interface AttachFromMailService
{
    /**
     * Creates a new record with a freshly generated unique ID.
     */
    AttachFromMail addAttachment(String contentId,
                                 String messageId,
                                 String issueKey,
                                 String attachID,
                                 String fileName,
                                 String mime,
                                 String storedName);

    /**
     * Recreates a record from given values, the unique ID included; the result is false when there
     * is too little to store.
     */
    boolean restoreAttachment(String uniqueId,
                              String contentId,
                              String messageId,
                              String issueKey,
                              String attachID,
                              String fileName,
                              String mime,
                              String storedName);

    boolean isAttached(String contentId, String issueKey);

    AttachFromMail getByUniqueID(String uniqueID);

    /**
     * The range is half-open, so idTo itself is excluded.
     */
    AttachFromMail[] getRecordsByIdRange(int idFrom, int idTo);

    /**
     * Matches records whose issue key starts with either project key.
     */
    List<AttachFromMail> getAllRecordsByProjectKey(String projectKey, String projectOriginalKey);

    /**
     * Returns the first matching record, or null.
     */
    AttachFromMail getByContentIdAndIssueKey(String contentId, String issueKey);

    List<AttachFromMail> getByIssueKey(String issueKey);

    AttachFromMail getByContentIdAndMessageId(String contentId, String messageId);

    // Sets the given non-empty values on the record
    AttachFromMail update(AttachFromMail record,
                          String contentId,
                          String messageId,
                          String issueKey,
                          String attachID,
                          String fileName,
                          String mime);
}
