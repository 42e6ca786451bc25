/*
 * Reads and writes attachment-from-mail records through Active Objects. addAttachment makes a
 * record with a random unique ID. restoreAttachment rebuilds one from exported values, skipping
 * any that are absent. Single-record lookups return the first match, or null when nothing matches
 * or the query throws. getAllRecordsByProjectKey walks the table in ID ranges of 1000 and filters
 * on the issue key prefix. update overwrites only the fields it is given.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.Query;

public class AttachFromMailServiceImpl implements AttachFromMailService
{
    private final ActiveObjects activeObjects;

    public AttachFromMailServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public AttachFromMail addAttachment(String contentId,
                                        String messageId,
                                        String issueKey,
                                        String attachID,
                                        String fileName,
                                        String mime,
                                        String storedName)
    {
        AttachFromMail attachFromMail = activeObjects.create(AttachFromMail.class);
        // Each added record gets a new random 30-character unique ID, which getByUniqueID can look
        // it up by later.
        attachFromMail.setUniqueID(SystemUtils.getRandomString(30));
        attachFromMail.setContentId(contentId);
        attachFromMail.setMessageId(messageId);
        attachFromMail.setIssueKey(issueKey);
        attachFromMail.setAttachID(attachID);
        attachFromMail.setFileName(fileName);
        attachFromMail.setMime(mime);
        attachFromMail.setStoredName(storedName);
        attachFromMail.save();
        return attachFromMail;
    }

    @Override
    public boolean restoreAttachment(String uniqueId,
                                     String contentId,
                                     String messageId,
                                     String issueKey,
                                     String attachID,
                                     String fileName,
                                     String mime,
                                     String storedName)
    {
        // A value counts as present only if it is non-null, non-empty and not the text "null" in
        // any case; for example, "NULL" is treated as absent.
        boolean recordHasUniqueId = uniqueId != null && !uniqueId.isEmpty() && !uniqueId.equalsIgnoreCase("null");
        boolean recordHasStoredName = storedName != null && !storedName.isEmpty() && !storedName.equalsIgnoreCase("null");
        boolean recordHasIssueKey = issueKey != null && !issueKey.isEmpty() && !issueKey.equalsIgnoreCase("null");
        boolean recordHasAttachId = attachID != null && !attachID.isEmpty() && !attachID.equalsIgnoreCase("null");
        boolean recordHasFilename = fileName != null && !fileName.isEmpty() && !fileName.equalsIgnoreCase("null");

        // A record is created only if a unique ID, issue key, file name, attach ID or stored name
        // is present. Content ID, message ID and MIME alone are not enough: only contentId and
        // mime gives false, and nothing is stored.
        if (recordHasUniqueId || recordHasIssueKey || recordHasFilename || recordHasAttachId || recordHasStoredName)
        {
            AttachFromMail attachFromMail = activeObjects.create(AttachFromMail.class);
            // With no unique ID given, the restored record gets none, unlike records made by
            // addAttachment.
            if (recordHasUniqueId)
            {
                attachFromMail.setUniqueID(uniqueId);
            }
            if (recordHasStoredName)
            {
                attachFromMail.setStoredName(storedName);
            }
            // Content ID, message ID and MIME use the same presence test but do not decide whether
            // a record is created.
            if (contentId != null && !contentId.isEmpty() && !contentId.equalsIgnoreCase("null"))
            {
                attachFromMail.setContentId(contentId);
            }
            if (messageId != null && !messageId.isEmpty() && !messageId.equalsIgnoreCase("null"))
            {
                attachFromMail.setMessageId(messageId);
            }
            if (recordHasIssueKey)
            {
                attachFromMail.setIssueKey(issueKey);
            }
            if (recordHasAttachId)
            {
                attachFromMail.setAttachID(attachID);
            }
            if (recordHasFilename)
            {
                attachFromMail.setFileName(fileName);
            }
            if (mime != null && !mime.isEmpty() && !mime.equalsIgnoreCase("null"))
            {
                attachFromMail.setMime(mime);
            }
            attachFromMail.save();
            return true;
        }
        return false;
    }

    @Override
    public boolean isAttached(String contentId, String issueKey)
    {
        // True when at least one record matches both the content ID and the issue key.
        return getByContentIdAndIssueKey(contentId, issueKey) != null;
    }

    @Override
    public AttachFromMail getByUniqueID(String uniqueID)
    {
        try
        {
            // Any exception from the query is swallowed and treated as not found, giving null.
            AttachFromMail[] attachFromMail = activeObjects.find(
                    AttachFromMail.class,
                    Query.select().where("UNIQUE_ID = ?", uniqueID));

            // If several records share the value, the first one from find is returned; no order is
            // set on the query.
            return (attachFromMail != null && attachFromMail.length > 0) ? attachFromMail[0] : null;
        }
        catch (Exception ignored) {}

        return null;
    }

    @Override
    public AttachFromMail getByContentIdAndIssueKey(String contentId, String issueKey)
    {
        try
        {
            AttachFromMail[] attachFromMail = activeObjects.find(
                    AttachFromMail.class,
                    Query.select().where("CONTENT_ID = ? AND ISSUE_KEY = ?", contentId, issueKey));

            return (attachFromMail != null && attachFromMail.length > 0) ? attachFromMail[0] : null;
        }
        catch (Exception ignored) {}

        return null;
    }

    /**
     * Covers IDs from idFrom up to idTo minus one, newest first; for example, (1000, 2000) gives
     * IDs 1000 through 1999.
     */
    public AttachFromMail[] getRecordsByIdRange(int idFrom, int idTo)
    {
        try
        {
            // Bounds are passed as integers, like the ID column. Returns null if the query throws.
            return activeObjects.find(
                    AttachFromMail.class,
                    Query.select()
                            .where("ID >= ? AND ID < ?",
                                    idFrom,
                                    idTo)
                            .order("ID DESC"));
        }
        catch (Exception ignored) {}

        return null;
    }

    public List<AttachFromMail> getAllRecordsByProjectKey(String projectKey, String projectOriginalKey)
    {
        List<AttachFromMail> recordsByProject = new ArrayList<>();
        // Reads by ID range, not offset, up to the highest ID, since deleted records leave gaps in
        // the IDs. pages = highest ID / 1000 + 1; for example, a highest ID of 2500 gives 3 pages,
        // covering IDs 0 to 2999.
        AttachFromMail[] newest = activeObjects.find(AttachFromMail.class, Query.select().order("ID DESC").limit(1));
        // An empty table gives 0, so one range of IDs 0 to 999 is still queried.
        int highestId = newest.length > 0 ? newest[0].getID() : 0;
        int maxRecordsByQuery = 1000; // Records are read in ID ranges of this size
        int pages = (highestId / maxRecordsByQuery) + 1;
        for (int i = 0; i < pages; i++)
        {
            // Range i covers [i*1000, (i+1)*1000); for example, i = 2 reads IDs 2000 to 2999.
            AttachFromMail[] nextRecords = getRecordsByIdRange(i * maxRecordsByQuery, (i + 1) * maxRecordsByQuery);
            // A failed range query gives null, as getByIssueKey does when its query throws.
            if (nextRecords == null)
            {
                // Records gathered from earlier ranges are dropped along with the failed one.
                return null;
            }
            for (AttachFromMail record : nextRecords)
            {
                // A record restored without an issue key belongs to no project.
                if (record.getIssueKey() == null)
                {
                    continue;
                }
                // Matching is by prefix; for example, issue key "PROJ-12" matches project key
                // "PROJ".
                if (record.getIssueKey().startsWith(projectKey))
                {
                    recordsByProject.add(record);
                }
                else if (projectOriginalKey != null && !projectOriginalKey.isEmpty() && record.getIssueKey().startsWith(projectOriginalKey))
                {
                    recordsByProject.add(record);
                }
            }
        }
        return recordsByProject;
    }

    @Override
    public List<AttachFromMail> getByIssueKey(String issueKey)
    {
        try
        {
            AttachFromMail[] attachFromMail = activeObjects.find(
                    AttachFromMail.class,
                    Query.select().where("ISSUE_KEY = ?", issueKey));

            // No match gives an empty list, while an exception gives null.
            return Lists.newArrayList(attachFromMail);
        }
        catch (Exception ignored) {}

        return null;
    }

    @Override
    public AttachFromMail getByContentIdAndMessageId(String contentId, String messageId)
    {
        try
        {
            AttachFromMail[] attachFromMail = activeObjects.find(
                    AttachFromMail.class,
                    Query.select().where("CONTENT_ID = ? AND MESSAGE_ID = ?", contentId, messageId));

            // Returns the first record matching both IDs, or null on no match or error.
            return (attachFromMail != null && attachFromMail.length > 0) ? attachFromMail[0] : null;
        }
        catch (Exception ignored) {}

        return null;
    }

    // Sets the given non-empty values on the record
    @Override
    public AttachFromMail update(AttachFromMail record,
                                 String contentId,
                                 String messageId,
                                 String issueKey,
                                 String attachID,
                                 String fileName,
                                 String mime)
    {
        // Strings.isNullOrEmpty is used, so unlike restoreAttachment the text "null" is written as
        // given; stored name and unique ID cannot be changed here.
        if (!Strings.isNullOrEmpty(contentId))
        {
            record.setContentId(contentId);
        }

        if (!Strings.isNullOrEmpty(messageId))
        {
            record.setMessageId(messageId);
        }

        if (!Strings.isNullOrEmpty(issueKey))
        {
            record.setIssueKey(issueKey);
        }

        if (!Strings.isNullOrEmpty(attachID))
        {
            record.setAttachID(attachID);
        }

        if (!Strings.isNullOrEmpty(fileName))
        {
            record.setFileName(fileName);
        }

        if (!Strings.isNullOrEmpty(mime))
        {
            record.setMime(mime);
        }

        // The record is saved even when no field changed.
        record.save();
        return record;
    }
}
