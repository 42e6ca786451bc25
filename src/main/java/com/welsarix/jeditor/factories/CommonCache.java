/*
 * Cache of configuration strings, read by type and reset singly or entirely.
 */
package com.welsarix.jeditor.factories;

public interface CommonCache {
    String getCachedConfigByType(String configType);
    void resetOne(String configName);
    void reset();
}
