/*
 * Keeps SdPrep rows through ActiveObjects: add fills missing fields with fixed defaults, getAll
 * returns every row, and getById and removeById find a row by its ID column. Errors during lookup
 * or delete are turned into null or false instead of being thrown, so callers only learn whether a
 * row was found or removed.
 */
package com.welsarix.jeditor.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;

import java.util.List;

import net.java.ao.Query;

public class SdPrepServiceImpl implements SdPrepService
{
    private ActiveObjects activeObjects;

    public SdPrepServiceImpl(ActiveObjects activeObjects)
    {
        this.activeObjects = activeObjects;
    }

    @Override
    public SdPrep add(String portalStr, String templateId)
    {
        // A null portal string is stored as this message text and a null template id as a fixed
        // template key; empty strings are kept as they are.
        if (portalStr == null)
            portalStr = "Portal URL cannot be empty";

        if (templateId == null)
            templateId = "JEDITOR_TEMPLATES_TEMPLATE_0";

        SdPrep newRec = activeObjects.create(SdPrep.class);

        newRec.setPortalStr(portalStr);
        newRec.setTemplateId(templateId);
        newRec.save();

        return newRec;
    }

    @Override
    public List<SdPrep> getAll()
    {
        SdPrep [] sd = activeObjects.find(SdPrep.class);
        if (sd != null)
            return Lists.newArrayList(sd);
        else
            return Lists.newArrayList();
    }

    @Override
    public SdPrep getById(String id)
    {
        // Any exception from the query gives null, so a failed lookup cannot be told apart from a
        // missing row.
        try
        {
            SdPrep[] sds = activeObjects.find(SdPrep.class, Query.select().where("ID = ?", id));
            if (sds == null || sds.length <= 0)
            {
                return null;
            }
            return sds[0];
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    @Override
    public boolean removeById(String id)
    {
        // A missing row gives false without attempting a delete; getById never throws, so only
        // errors from delete reach the catch.
        SdPrep sdPrep = getById(id);
        try
        {
            if (sdPrep == null)
                return false;

            activeObjects.delete(sdPrep);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

}
