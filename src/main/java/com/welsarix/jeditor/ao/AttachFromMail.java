/*
 * Active Objects entity for one attachment taken from an email, stored with a unique ID, issue
 * key, attachment ID, message and content IDs, file name, MIME type and stored name; @Preload
 * loads all its columns eagerly.
 */
package com.welsarix.jeditor.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
@SuppressWarnings("ALL")
public interface AttachFromMail extends Entity
{
    String getUniqueID();
    void setUniqueID(String uniqueId);

    String getIssueKey();
    void setIssueKey(String issueKey);

    String getAttachID();
    void setAttachID(String attachID);

    String getMessageId();
    void setMessageId(String messageId);

    String getContentId();
    void setContentId(String contentId);

    String getFileName();
    void setFileName(String fileName);

    String getMime();
    void setMime(String mime);

    String getStoredName();
    void setStoredName(String storedName);
}
