package com.welsarix.jeditor.ao.configuration.pastefilter;

import com.atlassian.activeobjects.tx.Transactional;

/**
 * JEditor - Rich Text Editor for Atlassian Jira
 * AO service for managing paste filter configuration
 */
@Transactional
public interface PasteFilterService
{
    /**
     * Each method runs inside an Active Objects transaction because the interface is marked
     * Transactional.
     */
    PasteFilter createDefaultPasteFilter();

    PasteFilter restoreDefaultPasteFilter();

    PasteFilter getPasteFilter();

    boolean setPasteFilterJson(String filterJson);

    String getPasteFilterJson();
}
