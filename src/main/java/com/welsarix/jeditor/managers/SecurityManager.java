/*
 * Contract for security settings: general settings stored per project, plus a smaller SD set. Each
 * setter takes its flags as strings and has a matching check over the same strings. Reads come
 * from a cache that can be cleared as a whole.
 */
package com.welsarix.jeditor.managers;

import com.welsarix.jeditor.ao.configuration.security.SecuritySettings;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettings;

import java.util.Map;

public interface SecurityManager
{
    boolean isSdSecurityParamSetValid(String isInsertImagesAsLinks, String isCustomersCanSeeEmbeds);

    SdSecuritySettings setSdSecurityParams(String isInsertImagesAsLinks, String isCustomersCanSeeEmbeds);

    boolean isSecurityParamSetValid(String isXssFilterEnabled, String isXssIframeAllowed, String isUserFilesRequireAuth,
                                    String isEditorFilesRequireAuth, String isUploadsRequireAuth,
                                    String isUploadsRequirePermission, String isCorsAllowed, String isInsertImagesAsLinks);

    Map<String,String> getAllSecurityParams();

    /**
     * projectId may be null; the implementation then stores the settings under "ALL_UNMAPPED".
     */
    SecuritySettings setSecurityParams(String projectId, String isXssFilterEnabled, String isXssIframeAllowed, String isUserFilesRequireAuth,
                                            String isEditorFilesRequireAuth, String isUploadsRequireAuth, String isUploadsRequirePermission,
                                            String isCorsAllowed, String isInsertImagesAsLinks);

    void resetSecuritySettingsCache();
}
