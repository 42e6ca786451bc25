package com.welsarix.jeditor.rests.settings;

import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.welsarix.jeditor.managers.ToolbarManager;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Toolbar config updates need only AdminOnly, not SystemAdminOnly.
 */
@Path("/toolbar")
public class ToolbarResource {

    private final ToolbarManager toolbarManager;

    @Inject
    public ToolbarResource(ToolbarManager toolbarManager) {
        this.toolbarManager = toolbarManager;
    }

    /**
     * Update the config for a toolbar group
     *
     * @param configType the type of the toolbar config
     * @param configJSON the new config of the toolbar
     * @param request    the user's request
     * @return a response for the API call.
     */
    @PUT
    @AdminOnly
    public Response updateSettingsParameter(@FormParam("name") String configType,
                                            @FormParam("config") String configJSON,
                                            @Context HttpServletRequest request) {
        // The "name" form field carries the config type. Only presence and non-emptiness are
        // checked here; both strings go to setToolbarConfig unchanged.
        if (configType == null || configJSON == null || configType.isEmpty() || configJSON.isEmpty())
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(never()).build();

        this.toolbarManager.setToolbarConfig(configType, configJSON);

        return Response.ok().cacheControl(never()).build();
    }

    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }
}
