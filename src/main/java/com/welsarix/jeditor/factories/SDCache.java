/*
 * Interface for looking up Service Desk configuration text by type key, and for clearing it.
 */
package com.welsarix.jeditor.factories;

public interface SDCache
{
    String getCachedConfigByType(String type);
    void reset();
}
