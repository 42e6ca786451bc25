/*
 * Serves the two toolbar layouts from CommonCache and saves new ones through ToolbarService after
 * checking them. A save needs the name Full or Mini and a config that parses as a JSON list of
 * known button names or the string /. Anything else is dropped without any signal to the caller.
 * After a write, the matching cache entry is reset and PropertyUtils.updateCacheControlFlag is
 * called.
 */
package com.welsarix.jeditor.managers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.welsarix.jeditor.ao.configuration.toolbar.ToolbarService;
import com.welsarix.jeditor.factories.CommonCache;
import com.welsarix.jeditor.utils.PropertyUtils;
import com.welsarix.jeditor.utils.ToolbarUtils;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolbarManagerImpl implements ToolbarManager {
    private final ToolbarService toolbarService;
    private final CommonCache commonCache;
    private final static Logger log = LoggerFactory.getLogger(ToolbarManagerImpl.class);

    public ToolbarManagerImpl(ToolbarService toolbarService, CommonCache commonCache) {
        this.toolbarService = toolbarService;
        this.commonCache = commonCache;
    }

    @Override
    public String getFullToolbarConfig() {
        // Uses cache key TOOLBAR_FULL, while the mini toolbar uses TOOLBAR_MINI; setToolbarConfig
        // resets these same keys after a save.
        return commonCache.getCachedConfigByType("TOOLBAR_FULL");
    }

    @Override
    public String getMiniToolbarConfig() {
        return commonCache.getCachedConfigByType("TOOLBAR_MINI");
    }

    @Override
    public void setToolbarConfig(String toolbarName, String toolbarConfig) {
        // Both checks must pass or nothing is written, reset or flagged. The name match is
        // case-sensitive, so "full" is rejected.
        if (isToolbarNameValid(toolbarName) && isToolbarConfigValid(toolbarConfig)) {
            toolbarService.createOrEditToolbar(toolbarName, toolbarConfig);
            switch (toolbarName) {
                case "Full": commonCache.resetOne("TOOLBAR_FULL");
                break;
                case "Mini": commonCache.resetOne("TOOLBAR_MINI");
                break;
                default: commonCache.reset();
            }
            // Runs only after a successful check and write, following the cache reset.
            PropertyUtils.updateCacheControlFlag();
        }
    }

    @Override
    public boolean isToolbarConfigValid(String toolbarConfig) {
        // The config must be a JSON array of strings, such as ["/"]. Malformed JSON or a non-array
        // raises IOException and yields false, as do a bare null and a null item.
        ObjectMapper mapper = new ObjectMapper();
        List<String> items;
        try {
            items = mapper.readValue(
                    toolbarConfig,
                    TypeFactory.defaultInstance().constructCollectionType(List.class, String.class)
            );
        } catch (IOException exception) {
            log.error("JEDITOR: ToolbarManager failed to parse toolbar config " + toolbarConfig, exception);
            return false;
        }
        if (items == null) {
            return false;
        }
        boolean isConfigValid = true;
        // An empty list passes, e.g. [] is valid. Otherwise the first item that is null, or is
        // neither in ToolbarUtils.Buttons.SET nor the string /, ends the loop and is logged.
        // Because && binds tighter than ||, a null item is rejected before contains or equals is
        // reached.
        for (String item : items) {
            if (item == null || !ToolbarUtils.Buttons.SET.contains(item) &&
                !item.equals("/")) {
                isConfigValid = false;
                log.error("JEDITOR: ToolbarManager failed to recognize a toolbar item named " + item);
                break;
            }
        }
        return isConfigValid;
    }

    private boolean isToolbarNameValid(String toolbarName) {
        // Requires an exact, case-sensitive match on the two names that setToolbarConfig maps to
        // cache keys; a null name throws NullPointerException.
        return toolbarName.equals("Full") || toolbarName.equals("Mini");
    }
}
