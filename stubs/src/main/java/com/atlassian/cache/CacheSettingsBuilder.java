// Stand-in for com.atlassian.cache.CacheSettingsBuilder: only what this plug-in calls.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

public class CacheSettingsBuilder {
    private boolean remote, flushable, replicateViaCopy;
    private Long expireAfterAccess, expireAfterWrite;

    public CacheSettingsBuilder remote() { remote = true; return this; }

    public CacheSettingsBuilder flushable() { flushable = true; return this; }

    public CacheSettingsBuilder replicateViaCopy() { replicateViaCopy = true; return this; }

    public CacheSettingsBuilder replicateViaInvalidation() { replicateViaCopy = false; return this; }

    public CacheSettingsBuilder expireAfterAccess(long time, TimeUnit unit) { expireAfterAccess = unit.toMillis(time); return this; }

    public CacheSettingsBuilder expireAfterWrite(long time, TimeUnit unit) { expireAfterWrite = unit.toMillis(time); return this; }

    public CacheSettings build() {
        return new CacheSettings(remote, flushable, replicateViaCopy, expireAfterAccess, expireAfterWrite);
    }
}
