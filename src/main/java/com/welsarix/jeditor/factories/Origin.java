/*
 * Holds one shared Origin that caches the Jira property set under "jira.properties" and hands out
 * property services built on top of it. getPropertyService wraps the cached property set in a new
 * settings store and service on every call. reset drops the cached reference without locking.
 * resetSafely does the same only while it holds a cluster lock, and throws if it cannot get that
 * lock within five seconds.
 */
package com.welsarix.jeditor.factories;

import com.atlassian.beehive.ClusterLock;
import com.atlassian.beehive.ClusterLockService;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.cache.CachedReference;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.propertyset.JiraPropertySetFactory;
import com.welsarix.jeditor.settings.PropertyProviders.InlinePropertyService;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.settings.PropertyStores.JEditorConfig;
import com.welsarix.jeditor.settings.PropertyStores.PluginSettingsStore;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.ConcurrentModificationException;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

@Service
public class Origin {

    private final JiraPropertySetFactory jiraPropertySetFactory;
    private final CachedReference<PropertySet> propertiesReference;
    private final ClusterLockService clusterLockService;
    private final ClusterLock resetLock;

    /**
     * A holder class creates the instance the first time getInstance is called, and the JVM's
     * class initialisation makes that creation run only once.
     */
    private static class OriginProvider {
        static final Origin INSTANCE = new Origin();
    }

    private Origin() {
        this.clusterLockService = ComponentAccessor.getComponent(ClusterLockService.class);
        this.resetLock = clusterLockService.getLockForName("jeditor.cachedPropertySet.reset.lock");
        this.jiraPropertySetFactory = ComponentAccessor.getComponent(JiraPropertySetFactory.class);

        CacheManager cacheManager = ComponentAccessor.getComponent(CacheManager.class);
        // The supplier builds the caching property set on first get or after a reset. Each value
        // is dropped 12 hours after it was written, whether or not it was read.
        this.propertiesReference = cacheManager.getCachedReference("jeditor.cachedPropertySet",
                () -> jiraPropertySetFactory.buildCachingDefaultPropertySet("jira.properties"),
                new CacheSettingsBuilder().
                        expireAfterWrite(12, TimeUnit.HOURS).
                        build());
    }

    private JEditorConfig getJEditorConfig() {
        PropertySet propertySet = propertiesReference.get();
        // Each call wraps the currently cached property set, so a reset takes effect for objects
        // created afterwards.
        return new PluginSettingsStore(propertySet, clusterLockService);
    }

    /**
     * Waits up to 5 seconds for the lock. Being interrupted counts as failing to lock, so it
     * returns false instead of throwing.
     */
    private boolean tryLockWithoutException(ClusterLock lock) {
        try {
            return lock.tryLock(5, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            return false;
        }
    }

    public static Origin getInstance() {
        return OriginProvider.INSTANCE;
    }

    public PropertyService getPropertyService() {
        return new InlinePropertyService(getJEditorConfig());
    }

    /**
     * The unlock is in finally so the cluster lock is released even when the reset throws. Failing
     * to get the lock throws ConcurrentModificationException and leaves the cached reference
     * untouched.
     */
    public void resetSafely() {
        if (tryLockWithoutException(resetLock)) {
            try {
                propertiesReference.reset();
            } finally {
                resetLock.unlock();
            }
        } else {
            throw new ConcurrentModificationException("Couldn't acquire cluster lock for JEditor Configuration update, it's possible " +
                    "that someone else was modifying JEditor Configuration at the same time");
        }
    }

    /**
     * Resets without taking the cluster lock.
     */
    public void reset() {
        propertiesReference.reset();
    }
}
