/*
 * Caches image token records as comma-joined strings keyed by id. getToken goes to a cluster cache
 * whose loader reads the record from the token service on a miss, and reset clears all entries.
 */
package com.welsarix.jeditor.factories;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.jira.component.ComponentAccessor;
import com.welsarix.jeditor.ao.misc.ImageToken;
import com.welsarix.jeditor.ao.misc.ImageTokenService;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.math.NumberUtils;

public class ImageTokenCacheImpl implements ImageTokenCache {

    private final Cache<String, String> tokenCache;
    private final ImageTokenService imageTokenService;

    public ImageTokenCacheImpl(ImageTokenService imageTokenService) {
        this.imageTokenService = imageTokenService;

        CacheManager cacheManager = ComponentAccessor.getComponent(CacheManager.class);

        // Entries are copied to other cluster nodes and evicted after 336 hours (two weeks)
        // without access.
        this.tokenCache = cacheManager.getCache(this.getClass().getName() + ".tokenCache",
                new TokenCacheLoader(),
                new CacheSettingsBuilder().
                        remote().
                        replicateViaCopy().
                        // 2 weeks
                        expireAfterAccess(336, TimeUnit.HOURS)
                        .build()
        );
    }

    private class TokenCacheLoader implements CacheLoader<String, String> {
        @Nonnull
        @Override
        public String load(@Nonnull final String id) {
            return loadToken(id);
        }
    }

    private String loadToken(String id) {
        // toInt gives 0 for an id that is not a number, so such ids are looked up as record 0.
        ImageToken imageToken = imageTokenService.getToken(NumberUtils.toInt(id));
        if (imageToken == null) {
            // A missing record caches an empty string under that id until it expires or reset is
            // called.
            return "";
        } else {
            String salt = imageToken.getToken();
            String createdDate = imageToken.getCreated().toString();
            String ckuploadFilename = imageToken.getName();

            // The result has the form token, created date, name joined by commas, for example
            // "abc,<date text>,file.png".
            return salt + "," + createdDate + "," + ckuploadFilename;
        }
    }

    @Override
    public String getToken(String id) {
        return tokenCache.get(id);
    }

    @Override
    public void reset() {
        this.tokenCache.removeAll();
    }
}
