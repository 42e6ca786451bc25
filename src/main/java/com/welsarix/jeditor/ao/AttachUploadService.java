/*
 * Transactional contract for upload records: add one, list those not yet attached, mark one
 * attached, and clean old ones.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.Date;
import java.util.List;

@Transactional
public interface AttachUploadService
{
    AttachUpload add(String id, String fileName, boolean isAttached, Date creationDate);
    List<AttachUpload> getAllNotAttached();
    void setAttached(AttachUpload au);
    void cleanOldRecords();
}
