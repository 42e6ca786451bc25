/*
 * Converts string flags to booleans for the general and SD security settings services, and reads
 * the general settings back from a cache. Validation and saving are separate calls. The validity
 * methods reject any string BooleanUtils cannot read, while the setters convert without checking,
 * so bad input reaches the service as false. Saving does not touch the cache;
 * resetSecuritySettingsCache is a separate call.
 */
package com.welsarix.jeditor.managers;

import com.welsarix.jeditor.ao.configuration.security.SecuritySettings;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettingsService;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettings;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettingsService;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.utils.SecuritySettingsUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

public class SecurityManagerImpl implements SecurityManager
{
    private final SecuritySettingsService securitySettingsService;
    private final SdSecuritySettingsService sdSecuritySettingsService;
    private final SecuritySettingsCache securitySettingsCache;

    public SecurityManagerImpl(SecuritySettingsService securitySettingsService, SdSecuritySettingsService sdSecuritySettingsService,
                               SecuritySettingsCache securitySettingsCache)
    {
        this.securitySettingsService = securitySettingsService;
        this.sdSecuritySettingsService = sdSecuritySettingsService;
        this.securitySettingsCache = securitySettingsCache;
    }

    /**
     * toBooleanObject returns null for null and for words it cannot read, such as "maybe", so a
     * single such value fails the whole pair.
     */
    @Override
    public boolean isSdSecurityParamSetValid(String isInsertImagesAsLinks, String isCustomersCanSeeEmbeds)
    {
        //Check if both parameters can be converted to boolean
        return BooleanUtils.toBooleanObject(isInsertImagesAsLinks) != null &&
                BooleanUtils.toBooleanObject(isCustomersCanSeeEmbeds) != null;
    }

    /**
     * No check is done here. toBoolean gives false for null or unreadable text, so "maybe" is
     * stored as false instead of being rejected.
     */
    @Override
    public SdSecuritySettings setSdSecurityParams(String isInsertImagesAsLinks, String isCustomersCanSeeEmbeds)
    {
        // BooleanUtils reads the same words the validation accepts, so "yes" and "on" are saved as
        // true.
        return sdSecuritySettingsService.editSettings(
                BooleanUtils.toBoolean(isInsertImagesAsLinks), BooleanUtils.toBoolean(isCustomersCanSeeEmbeds));
    }

    /**
     * If any one of the eight flags is null or unreadable, the whole set is invalid; none of them
     * is optional.
     */
    @Override
    public boolean isSecurityParamSetValid(String isXssFilterEnabled, String isXssIframeAllowed, String isUserFilesRequireAuth,
                                String isEditorFilesRequireAuth, String isUploadsRequireAuth,
                                String isUploadsRequirePermission, String isCorsAllowed, String isInsertImagesAsLinks)
    {
        //Check that all params can be converted to boolean
        return BooleanUtils.toBooleanObject(isXssFilterEnabled) != null &&
                BooleanUtils.toBooleanObject(isXssIframeAllowed) != null &&
                BooleanUtils.toBooleanObject(isUserFilesRequireAuth) != null &&
                BooleanUtils.toBooleanObject(isEditorFilesRequireAuth) != null &&
                BooleanUtils.toBooleanObject(isUploadsRequireAuth) != null &&
                BooleanUtils.toBooleanObject(isUploadsRequirePermission) != null &&
                BooleanUtils.toBooleanObject(isCorsAllowed) != null &&
                BooleanUtils.toBooleanObject(isInsertImagesAsLinks) != null;
    }

    @Override
    public Map<String,String> getAllSecurityParams()
    {
        // A new map is built on every call, so callers can change it without affecting the cache;
        // a key repeated in KEYS ends up as one entry.
        Map<String,String> map = new HashMap<>();

        for (String key : SecuritySettingsUtils.KEYS)
        {
            map.put(key, securitySettingsCache.getCachedConfigByType(key));
        }

        return map;
    }

    @Override
    public SecuritySettings setSecurityParams(String projectId, String isXssFilterEnabled, String isXssIframeAllowed,
                                              String isUserFilesRequireAuth, String isEditorFilesRequireAuth, String isUploadsRequireAuth,
                                              String isUploadsRequirePermission, String isCorsAllowed, String isInsertImagesAsLinks)
    {
        // A null project id saves the settings under the "ALL_UNMAPPED" entry instead of under a
        // project.
        if (projectId == null)
        {
            projectId = "ALL_UNMAPPED";
        }

        // Arguments follow the service's order, not this method's: CORS first, then upload auth
        // and upload permission, editor files, user files, the two XSS flags, and image links
        // last. Keep this mapping in step whenever either signature changes.
        return securitySettingsService.edit
                (projectId, BooleanUtils.toBoolean(isCorsAllowed), BooleanUtils.toBoolean(isUploadsRequireAuth),
                        BooleanUtils.toBoolean(isUploadsRequirePermission), BooleanUtils.toBoolean(isEditorFilesRequireAuth),
                        BooleanUtils.toBoolean(isUserFilesRequireAuth), BooleanUtils.toBoolean(isXssFilterEnabled),
                        BooleanUtils.toBoolean(isXssIframeAllowed), BooleanUtils.toBoolean(isInsertImagesAsLinks));
    }

    @Override
    public void resetSecuritySettingsCache()
    {
        securitySettingsCache.reset();
    }
}
