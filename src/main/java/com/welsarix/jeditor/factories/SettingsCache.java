/*
 * Interface for reading editor settings by key name, and for clearing the stored values.
 */
package com.welsarix.jeditor.factories;

public interface SettingsCache
{
    String getCachedConfigByType(String type);
    void reset();
}
