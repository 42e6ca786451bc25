/*
 * Interface for reading security setting values by key, and for clearing them.
 */
package com.welsarix.jeditor.factories;

public interface SecuritySettingsCache
{
    String getCachedConfigByType(String type);
    void reset();
}
