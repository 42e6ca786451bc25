/*
 * Accepts system-administrator form posts that change the editor's security settings, either the
 * service desk pair or the default scheme used for unmapped projects. Each handler passes the raw
 * string values to the injected security manager in a fixed order: validate the whole set, save
 * it, then reset the security settings cache only if the save returned an entity. Invalid input
 * yields 400 and nothing is written. A null result from the save yields 500 and leaves the cache
 * alone. Every response is empty and marked no-store and no-cache.
 */
package com.welsarix.jeditor.rests.security;

import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;
import com.welsarix.jeditor.ao.configuration.security.SecuritySettings;
import com.welsarix.jeditor.ao.servicedesk.security.SdSecuritySettings;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/security")
public class SecurityResource {

    /**
     * Single collaborator for all three steps of each update: validation, persistence and cache
     * reset.
     */
    private final com.welsarix.jeditor.managers.SecurityManager securityManager;

    @Inject
    public SecurityResource(com.welsarix.jeditor.managers.SecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @POST
    @SystemAdminOnly
    @Path("/sd")
    public Response updateSdSecuritySettings(
            @FormParam("sd-insert-images-as-links") String isInsertImagesAsLinks,
            @FormParam("sd-customers-can-see-embeds") String isCustomersCanSeeEmbeds,
            @Context HttpServletRequest request
    ) {

        // The whole set is checked before anything is saved, so a request with one bad value
        // changes no stored setting.
        boolean isParamSetValid = securityManager.isSdSecurityParamSetValid(isInsertImagesAsLinks, isCustomersCanSeeEmbeds);

        if (!isParamSetValid) {
            return Response
                    .status(Response.Status.BAD_REQUEST)
                    .cacheControl(never())
                    .build();
        }

        // A null return counts as a failed save; only a non-null entity leads to the cache reset
        // and a 200.
        SdSecuritySettings sdSecuritySettings = securityManager.setSdSecurityParams(isInsertImagesAsLinks, isCustomersCanSeeEmbeds);

        if (sdSecuritySettings != null) {
            // Clears cached settings after the write, so later reads through the manager get the
            // saved values rather than the cached ones.
            securityManager.resetSecuritySettingsCache();
            return Response
                    .ok()
                    .cacheControl(never())
                    .build();
        } else {
            return Response
                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                    .cacheControl(never())
                    .build();
        }
    }

    @POST
    @SystemAdminOnly
    @Path("/unmapped")
    public Response updateDefaultSecurityScheme(
            @FormParam("xss-filter-enabled") String isXssFilterEnabled,
            @FormParam("xss-iframe-allowed") String isXssIframeAllowed,
            @FormParam("user-files-require-auth") String isUserFilesRequireAuth,
            @FormParam("editor-files-require-auth") String isEditorFilesRequireAuth,
            @FormParam("uploads-require-auth") String isUploadsRequireAuth,
            @FormParam("uploads-require-permission") String isUploadsRequirePermission,
            @FormParam("cors-allowed") String isCorsAllowed,
            @FormParam("insert-images-as-links") String isInsertImagesAsLinks,
            @Context HttpServletRequest request
    ) {

        boolean isParamSetValid = securityManager.isSecurityParamSetValid(
                isXssFilterEnabled,
                isXssIframeAllowed,
                isUserFilesRequireAuth,
                isEditorFilesRequireAuth,
                isUploadsRequireAuth,
                isUploadsRequirePermission,
                isCorsAllowed,
                isInsertImagesAsLinks
        );

        if (!isParamSetValid) {
            return Response
                    .status(Response.Status.BAD_REQUEST)
                    .cacheControl(never())
                    .build();
        }

        // Default settings are passed under this fixed key in place of a real project id, so every
        // call to this endpoint targets the same key.
        String projectId = "ALL_UNMAPPED";

        SecuritySettings securitySettings = securityManager.setSecurityParams(
                projectId,
                isXssFilterEnabled,
                isXssIframeAllowed,
                isUserFilesRequireAuth,
                isEditorFilesRequireAuth,
                isUploadsRequireAuth,
                isUploadsRequirePermission,
                isCorsAllowed,
                isInsertImagesAsLinks
        );

        if (securitySettings != null) {
            securityManager.resetSecuritySettingsCache();
            return Response
                    .ok()
                    .cacheControl(never())
                    .build();
        } else {
            return Response
                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                    .cacheControl(never())
                    .build();
        }
    }

    /**
     * Builds a new CacheControl per response with no-store and no-cache set, so clients and
     * proxies neither keep nor reuse these replies.
     */
    private CacheControl never() {
        CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }
}
