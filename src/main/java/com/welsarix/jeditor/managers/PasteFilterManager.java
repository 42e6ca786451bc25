/*
 * Contract for reading, validating, replacing and restoring the stored paste-filter JSON, with
 * reads served from a cache.
 */
package com.welsarix.jeditor.managers;

public interface PasteFilterManager
{
    String getPasteFilterJsonFromCache();
    void restoreDefaultPasteFilterJson();
    boolean isPasteFilterJsonValid(String pasteFilterJson);
    void setPasteFilterJson(String pasteFilterJson);
}
