/*
 * Active Objects entity for an uploaded attachment: its ID, file name, creation date and whether
 * it has been attached; @Preload loads all columns eagerly.
 */
package com.welsarix.jeditor.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
@SuppressWarnings("ALL")
public interface AttachUpload extends Entity
{
    String getAttachId();
    void setAttachId(String attachId);

    String getFileName();
    void setFileName(String fileName);

    boolean getAttached();
    void setAttached(boolean attached);

    Date getCreationDate();
    void setCreationDate(Date creationDate);
}
