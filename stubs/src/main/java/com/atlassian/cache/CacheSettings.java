// Stand-in for com.atlassian.cache.CacheSettings: only what this plug-in builds (expiries in milliseconds, null when unset).
package com.atlassian.cache;

public final class CacheSettings {
    private final Long expireAfterAccess, expireAfterWrite;

    CacheSettings(Long expireAfterAccess, Long expireAfterWrite) {
        this.expireAfterAccess = expireAfterAccess;
        this.expireAfterWrite = expireAfterWrite;
    }

    public Long getExpireAfterAccess() { return expireAfterAccess; }

    public Long getExpireAfterWrite() { return expireAfterWrite; }
}
