// Stand-in for com.atlassian.cache.CacheManager: only what this plug-in calls.
package com.atlassian.cache;

import java.util.function.Supplier;

public interface CacheManager {
    <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings);

    <V> CachedReference<V> getCachedReference(String name, Supplier<V> supplier, CacheSettings settings);
}
