/*
 * Stores MentionRequest rows through ActiveObjects and answers whether a mention id has been
 * stored. isSent is true as soon as any row with that id exists, while add does no such check, so
 * calling it twice for one id gives two rows.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.util.Date;

import net.java.ao.Query;

public class MentionRequestServiceImpl implements MentionRequestService
{
    private ActiveObjects activeObjects;

    public MentionRequestServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public MentionRequest add(String id, Date creationDate)
    {
        // A null date means the current time.
        if (creationDate == null)
            creationDate = new Date();

        MentionRequest mr = activeObjects.create(MentionRequest.class);

        mr.setMentionId(id);
        mr.setCreationDate(creationDate);
        mr.save();

        return mr;
    }

    @Override
    public boolean isSent(String id)
    {
        MentionRequest [] mentionRequests = activeObjects.find(MentionRequest.class, Query.select().where("MENTION_ID = ?",  id));
        return mentionRequests != null && mentionRequests.length > 0;
    }
}
