// Stand-in for com.atlassian.cache.CacheSettings: only what this plug-in builds (expiries in milliseconds, null when unset).
package com.atlassian.cache;

public final class CacheSettings {
    private final boolean remote, flushable, replicateViaCopy;
    private final Long expireAfterAccess, expireAfterWrite;

    CacheSettings(boolean remote, boolean flushable, boolean replicateViaCopy, Long expireAfterAccess, Long expireAfterWrite) {
        this.remote = remote;
        this.flushable = flushable;
        this.replicateViaCopy = replicateViaCopy;
        this.expireAfterAccess = expireAfterAccess;
        this.expireAfterWrite = expireAfterWrite;
    }

    public boolean getRemote() { return remote; }

    public boolean getFlushable() { return flushable; }

    public boolean getReplicateViaCopy() { return replicateViaCopy; }

    public Long getExpireAfterAccess() { return expireAfterAccess; }

    public Long getExpireAfterWrite() { return expireAfterWrite; }
}
