/*
 * Keeps one JSON paste-filter configuration in an Active Objects table and reads, replaces or
 * resets it. getPasteFilter is the shared lookup: it returns the first row found, or inserts a row
 * holding the default JSON when the table is empty. getPasteFilterJson and setPasteFilterJson both
 * go through that lookup, so the first read or write on an empty table stores the default before
 * doing anything else. restoreDefaultPasteFilter writes the default JSON back over the first row,
 * or creates that row if there is none.
 */
package com.welsarix.jeditor.ao.configuration.pastefilter;

import com.atlassian.activeobjects.external.ActiveObjects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasteFilterServiceImpl implements PasteFilterService
{
    /**
     * Every read and write in this class goes through this injected Active Objects handle; the
     * class holds no other state.
     */
    private final ActiveObjects ao;
    private static final Logger log = LoggerFactory.getLogger(PasteFilterServiceImpl.class);

    public PasteFilterServiceImpl(ActiveObjects ao)
    {
        this.ao = ao;
    }

    @Override
    public PasteFilter createDefaultPasteFilter()
    {
        // ao.create inserts the row at once; setFilterJson only changes the entity in memory, so
        // the save call below is what writes the JSON.
        PasteFilter pasteFilter = ao.create(PasteFilter.class);
        // Top-level keys are element names, with "*" also used as a key; each maps CSS property
        // names to either an array of values or the string "*". The same literal appears in
        // restoreDefaultPasteFilter and in the fallback of getPasteFilterJson, so changing the
        // default means editing all three copies.
        pasteFilter.setFilterJson("{\"*\": {\"background-color\": [\"rgb(255, 255, 255)\",\"white\"],\"background\": [\"white\"],\"color\": [\"JIRA_DEFAULT\"],\"font-family\": [\"JIRA_DEFAULT\"],\"font-size\": [\"JIRA_DEFAULT\"],\"font-weight\": [\"400\"],\"text-transform\": [\"none\"],\"*\": [\"normal\",\"initial\",\"inherit\",\"unset\",\"0px\"],\"letter-spacing\": \"*\",\"line-height\": \"*\",\"outline\": \"*\",\"orphans\": \"*\",\"widows\": \"*\"},\"p\": {\"margin-top\": \"10px\"},\"span\": {\"display\": \"inline\",\"font-family\": \"*\",\"float\": \"*\",\"text-align\": \"*\"},\"blockquote\": {\"border\": \"currentcolor\"},\"ul\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"ol\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"a\": {\"text-decoration\": [\"underline\",\"none\"],\"cursor\": \"*\"},\"br\": {\"*\": \"*\"}}");
        pasteFilter.save();
        return pasteFilter;
    }

    @Override
    public PasteFilter restoreDefaultPasteFilter()
    {
        PasteFilter[] pasteFilterArray = ao.find(PasteFilter.class);
        // An empty table is treated as nothing to restore, so a new default row is created and
        // this method does not return null on that path.
        if (pasteFilterArray == null || pasteFilterArray.length == 0)
        {
            log.warn("JEDITOR: Paste filter config record not found. Loading default configuration.");
            return createDefaultPasteFilter();
        }
        // When several rows exist, only the first element returned by find is reset, and the other
        // rows keep their JSON.
        PasteFilter pasteFilter = pasteFilterArray[0];
        pasteFilter.setFilterJson("{\"*\": {\"background-color\": [\"rgb(255, 255, 255)\",\"white\"],\"background\": [\"white\"],\"color\": [\"JIRA_DEFAULT\"],\"font-family\": [\"JIRA_DEFAULT\"],\"font-size\": [\"JIRA_DEFAULT\"],\"font-weight\": [\"400\"],\"text-transform\": [\"none\"],\"*\": [\"normal\",\"initial\",\"inherit\",\"unset\",\"0px\"],\"letter-spacing\": \"*\",\"line-height\": \"*\",\"outline\": \"*\",\"orphans\": \"*\",\"widows\": \"*\"},\"p\": {\"margin-top\": \"10px\"},\"span\": {\"display\": \"inline\",\"font-family\": \"*\",\"float\": \"*\",\"text-align\": \"*\"},\"blockquote\": {\"border\": \"currentcolor\"},\"ul\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"ol\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"a\": {\"text-decoration\": [\"underline\",\"none\"],\"cursor\": \"*\"},\"br\": {\"*\": \"*\"}}");
        pasteFilter.save();
        return pasteFilter;
    }

    @Override
    public PasteFilter getPasteFilter()
    {
        PasteFilter[] pasteFilterArray = ao.find(PasteFilter.class);
        // Only the first row is ever used, whatever number of rows find returns.
        if (pasteFilterArray != null && pasteFilterArray.length != 0)
            return pasteFilterArray[0];
        // Each call on an empty table inserts a row, so reads as well as writes can create the
        // configuration.
        log.warn("JEDITOR: Paste filter config record not found. Loading default configuration.");
        return createDefaultPasteFilter();
    }

    @Override
    public String getPasteFilterJson()
    {
        // On an empty table this call creates the default row, and its default JSON is what gets
        // returned.
        PasteFilter pasteFilter = getPasteFilter();
        if (pasteFilter == null)
        {
            log.warn("JEDITOR: Failed to retrieve paste filter configuration. Paste filter is NULL.");
            return "{\"*\": {\"background-color\": [\"rgb(255, 255, 255)\",\"white\"],\"background\": [\"white\"],\"color\": [\"JIRA_DEFAULT\"],\"font-family\": [\"JIRA_DEFAULT\"],\"font-size\": [\"JIRA_DEFAULT\"],\"font-weight\": [\"400\"],\"text-transform\": [\"none\"],\"*\": [\"normal\",\"initial\",\"inherit\",\"unset\",\"0px\"],\"letter-spacing\": \"*\",\"line-height\": \"*\",\"outline\": \"*\",\"orphans\": \"*\",\"widows\": \"*\"},\"p\": {\"margin-top\": \"10px\"},\"span\": {\"display\": \"inline\",\"font-family\": \"*\",\"float\": \"*\",\"text-align\": \"*\"},\"blockquote\": {\"border\": \"currentcolor\"},\"ul\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"ol\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"a\": {\"text-decoration\": [\"underline\",\"none\"],\"cursor\": \"*\"},\"br\": {\"*\": \"*\"}}";
        }
        return pasteFilter.getFilterJson();
    }

    @Override
    public boolean setPasteFilterJson(String filterJson)
    {
        // Only null is rejected; an empty string or text that is not valid JSON is stored
        // unchanged and reported as success.
        if (filterJson == null)
        {
            log.warn("JEDITOR: Paste filter configuration cannot be NULL.");
            return false;
        }
        // On an empty table this first inserts the default row, which is then overwritten below,
        // so the table ends up with two writes.
        PasteFilter pasteFilter = getPasteFilter();
        if (pasteFilter == null)
        {
            log.warn("JEDITOR: Failed to update paste filter configuration. Paste filter is NULL.");
            return false;
        }
        pasteFilter.setFilterJson(filterJson);
        // True is returned only after save has run for the new JSON.
        pasteFilter.save();
        return true;
    }
}
