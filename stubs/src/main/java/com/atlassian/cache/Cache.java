// Stand-in for com.atlassian.cache.Cache: only what this plug-in calls.
package com.atlassian.cache;

public interface Cache<K, V> {
    V get(K key);

    void remove(K key);

    void removeAll();
}
