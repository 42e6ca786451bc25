/*
 * Stores upload records through Active Objects. add saves a new row, getAllNotAttached selects
 * rows where ATTACHED is false, setAttached sets the flag and saves, and cleanOldRecords does
 * nothing.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import net.java.ao.Query;

public class AttachUploadServiceImpl implements AttachUploadService
{
    private ActiveObjects activeObjects;

    public AttachUploadServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public AttachUpload add(String id, String fileName, boolean isAttached, Date creationDate)
    {
        AttachUpload attachUpload = activeObjects.create(AttachUpload.class);
        attachUpload.setAttachId(id);
        attachUpload.setFileName(fileName);
        attachUpload.setAttached(isAttached);
        attachUpload.setCreationDate(creationDate);
        attachUpload.save();
        return attachUpload;
    }

    @Override
    public List<AttachUpload> getAllNotAttached()
    {
        // Never returns null: when no row matches, the result is a new empty list.
        AttachUpload[] attachUploads = activeObjects.find(AttachUpload.class, Query.select().where(("ATTACHED = ?"), false));
        if (attachUploads != null && attachUploads.length > 0)
        {
            return Lists.newArrayList(attachUploads);
        }
        return Lists.newArrayList();
    }

    @Override
    public void setAttached(AttachUpload au)
    {
        // The flag is set on the given entity, and save writes it to the database.
        au.setAttached(true);
        au.save();
    }

    @Override
    public void cleanOldRecords()
    {
        // Old records are kept; nothing to do
    }
}
