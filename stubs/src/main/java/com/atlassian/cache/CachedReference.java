// Stand-in for com.atlassian.cache.CachedReference: only what this plug-in calls.
package com.atlassian.cache;

public interface CachedReference<V> {
    V get();

    void reset();
}
