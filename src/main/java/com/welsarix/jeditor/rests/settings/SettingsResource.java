package com.welsarix.jeditor.rests.settings;

import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;
import com.welsarix.jeditor.managers.SettingsManager;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * System-admin endpoints for editor settings. Every change is followed by a settings cache reset.
 */
@Path("/settings")
public class SettingsResource {

    private final SettingsManager settingsManager;

    @Inject
    public SettingsResource(SettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    /**
     * Update a settings parameter
     *
     * @param name    the name of the parameter
     * @param value   the value of the parameter
     * @param request the user's request
     * @return a response for the API call.
     */
    @PUT
    @SystemAdminOnly
    public Response updateSettingsParameter(@FormParam("name") String name, @FormParam("value") String value,
                                            @Context HttpServletRequest request) {
        // The null checks short-circuit, so validateParameter never receives a null name or value.
        if (name == null || value == null || !settingsManager.validateParameter(name, value))
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(never()).build();

        settingsManager.setParameter(name, value);
        // The cache is reset only after the new value is stored, so the next read sees the change.
        settingsManager.resetSettingsCache();

        return Response.ok().cacheControl(never()).build();
    }

    /**
     * Restore settings to default values
     *
     * @param request the user's request
     * @return a response for the API call.
     */
    @POST
    @SystemAdminOnly
    @Path("/restoreDefaults")
    public Response restoreDefaults(@Context HttpServletRequest request) {
        this.settingsManager.restoreDefaultSettings();
        // Same order as the single update: defaults are written first, then the cache is cleared.
        settingsManager.resetSettingsCache();
        return Response.ok().cacheControl(never()).build();
    }

    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }
}
