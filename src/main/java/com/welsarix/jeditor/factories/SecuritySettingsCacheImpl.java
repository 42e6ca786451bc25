/*
 * Serves security flags as "true" or "false" strings from a cluster-wide Atlassian cache keyed by
 * setting name. A miss runs the inner loader, which calls loadConfigByType. Keys with the Service
 * Desk prefix are answered from the Service Desk security settings, and all others from the
 * settings stored under "ALL_UNMAPPED". An entry expires seventy-two hours after its last access,
 * and reset drops every entry so that values reload from the services on the next read.
 */
package com.welsarix.jeditor.factories;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.jira.component.ComponentAccessor;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettings;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettingsService;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettings;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettingsService;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class SecuritySettingsCacheImpl implements SecuritySettingsCache
{
    private final Cache<String, String> securitySettingsCache;
    private final SecuritySettingsService securitySettingsService;
    private final SdSecuritySettingsService sdSecuritySettingsService;

    public SecuritySettingsCacheImpl(SecuritySettingsService securitySettingsService, SdSecuritySettingsService sdSecuritySettingsService)
    {
        CacheManager cacheManager = ComponentAccessor.getComponent(CacheManager.class);

        // The cache name ends in ".projectSettingsCache", and the cache holds the keys of both
        // loader branches; the idle expiry is seventy-two hours.
        this.securitySettingsCache = cacheManager.getCache(getClass().getName() + ".projectSettingsCache",
                new SecuritySettingsCacheImpl.SecuritySettingsCacheLoader(),
                new CacheSettingsBuilder().remote().replicateViaCopy().expireAfterAccess(72, TimeUnit.HOURS).build());

        this.securitySettingsService = securitySettingsService;
        this.sdSecuritySettingsService = sdSecuritySettingsService;
    }

    /**
     * Called by the cache only on a miss; its result is stored under the requested key.
     */
    private class SecuritySettingsCacheLoader implements CacheLoader<String, String>
    {
        @Nonnull
        @Override
        public String load(@Nonnull String type)
        {
            return SecuritySettingsCacheImpl.this.loadConfigByType(type);
        }
    }

    private String loadConfigByType(String type)
    {
        // Service Desk settings are keyed with an "SD_" prefix
        if (type.startsWith("SD_"))
        {
            // The settings are read before the inner switch, so even an unrecognised prefixed key
            // costs one service call and then caches an empty string.
            SdSecuritySettings sdSecuritySettings = this.sdSecuritySettingsService.getSettings();
            switch (type)
            {
                case "SD_CUSTOMERS_CAN_SEE_EMBEDS":  return Boolean.toString(sdSecuritySettings.isCustomersCanSeeEmbeds());
                case "SD_INSERT_IMAGES_AS_LINKS":   return Boolean.toString(sdSecuritySettings.isInsertImagesAsLinks());
                default:    return "";
            }
        }
        else
        {
            // Only the "ALL_UNMAPPED" record is consulted in this branch; the loader reads no
            // other project id.
            SecuritySettings unmappedSecuritySettings = this.securitySettingsService.getByProjectId("ALL_UNMAPPED");
            switch (type)
            {
                // Boolean.toString gives exactly "true" or "false", so callers can compare the
                // cached text directly.
                case "CORS_ALLOWED":                  return Boolean.toString(unmappedSecuritySettings.isCorsAllowed());
                case "UPLOADS_REQUIRE_AUTH":          return Boolean.toString(unmappedSecuritySettings.isUploadsRequireAuth());
                case "UPLOADS_REQUIRE_PERMISSION":   return Boolean.toString(unmappedSecuritySettings.isUploadsRequirePermission());
                case "EDITOR_FILES_REQUIRE_AUTH":     return Boolean.toString(unmappedSecuritySettings.isEditorFilesRequireAuth());
                case "USER_FILES_REQUIRE_AUTH":       return Boolean.toString(unmappedSecuritySettings.isUserFilesRequireAuth());
                case "XSS_FILTER_ENABLED":            return Boolean.toString(unmappedSecuritySettings.isXssFilterEnabled());
                case "XSS_ALLOW_IFRAME":              return Boolean.toString(unmappedSecuritySettings.isXssAllowIframe());
                case "INSERT_IMAGES_AS_LINKS":        return Boolean.toString(unmappedSecuritySettings.isInsertImagesAsLinks());
                // An unknown key yields an empty string rather than a boolean text, and that empty
                // value is cached too.
                default:            return "";
            }
        }
    }

    @Override
    public String getCachedConfigByType(String type)
    {
        // Loads through SecuritySettingsCacheLoader when the key is absent; otherwise returns the
        // stored text.
        return this.securitySettingsCache.get(type);
    }

    @Override
    public void reset()
    {
        // Empties the whole cache; the class offers no per-key removal.
        this.securitySettingsCache.removeAll();
    }
}
