// Stand-in for com.atlassian.cache.CacheSettingsBuilder: only what this plug-in calls.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

public class CacheSettingsBuilder {
    private Long expireAfterAccess, expireAfterWrite;

    // One node: remote, flushable and the replication choice change nothing.
    public CacheSettingsBuilder remote() { return this; }

    public CacheSettingsBuilder flushable() { return this; }

    public CacheSettingsBuilder replicateViaCopy() { return this; }

    public CacheSettingsBuilder replicateViaInvalidation() { return this; }

    public CacheSettingsBuilder expireAfterAccess(long time, TimeUnit unit) { expireAfterAccess = unit.toMillis(time); return this; }

    public CacheSettingsBuilder expireAfterWrite(long time, TimeUnit unit) { expireAfterWrite = unit.toMillis(time); return this; }

    public CacheSettings build() {
        return new CacheSettings(expireAfterAccess, expireAfterWrite);
    }
}
