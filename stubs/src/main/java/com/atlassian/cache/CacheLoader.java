// Stand-in for com.atlassian.cache.CacheLoader: only what this plug-in calls.
package com.atlassian.cache;

public interface CacheLoader<K, V> {
    V load(K key);
}
