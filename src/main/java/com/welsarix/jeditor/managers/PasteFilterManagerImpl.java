/*
 * Keeps the paste-filter JSON in the persistence service and serves reads from the shared cache
 * under a single key. Each change goes to the service first and then resets that key. A new value
 * is stored only after it parses as JSON.
 */
package com.welsarix.jeditor.managers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.welsarix.jeditor.ao.configuration.pastefilter.PasteFilterService;
import com.welsarix.jeditor.factories.CommonCache;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasteFilterManagerImpl implements PasteFilterManager
{
    private final CommonCache commonCache;
    private final PasteFilterService pasteFilterService;
    
    private static final Logger log = LoggerFactory.getLogger(PasteFilterManagerImpl.class);

    public PasteFilterManagerImpl(CommonCache commonCache, PasteFilterService pasteFilterService)
    {
        this.commonCache = commonCache;
        this.pasteFilterService = pasteFilterService;
    }

    @Override
    public String getPasteFilterJsonFromCache()
    {
        return commonCache.getCachedConfigByType("PASTE_FILTER_JSON");
    }

    @Override
    public void restoreDefaultPasteFilterJson()
    {
        pasteFilterService.restoreDefaultPasteFilter();
        commonCache.resetOne("PASTE_FILTER_JSON");
    }

    @Override
    public boolean isPasteFilterJsonValid(String pasteFilterJson)
    {
        boolean validationResult = false;
        try
        {
            // The text is parsed into a generic JsonElement tree, so any well-formed JSON passes
            // whatever its shape. The parsed result is thrown away; only whether parsing finished
            // matters.
            new Gson().getAdapter(JsonElement.class).fromJson(pasteFilterJson);
            validationResult = true;
        }
        catch (IOException e)
        {
            log.warn("JEDITOR: Paste-filter JSON is not valid:\n" + pasteFilterJson);
        }
        
        return validationResult;
    }

    @Override
    public void setPasteFilterJson(String pasteFilterJson)
    {
        // For invalid JSON, both the stored value and the cache stay as they were and only a
        // warning is logged.
        if (isPasteFilterJsonValid(pasteFilterJson))
        {
            pasteFilterService.setPasteFilterJson(pasteFilterJson);
            commonCache.resetOne("PASTE_FILTER_JSON");
        }
        else
        {
            log.warn("JEDITOR: Unable to update paste-filter configuration. Paste-filter JSON is not valid.");
        }
    }
}
