package com.welsarix.jeditor.rests.settings;

import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;
import com.welsarix.jeditor.managers.AdvancedManager;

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
 * REST endpoints under /advanced that let system admins change one advanced parameter or reset
 * advanced parameters to defaults. Every response, including errors, carries no-store and no-cache
 * headers.
 */
@Path("/advanced")
public class AdvancedParamsResource {

    private final AdvancedManager advancedManager;

    @Inject
    public AdvancedParamsResource(AdvancedManager advancedManager) {
        this.advancedManager = advancedManager;
    }

    /**
     * Update an advanced parameter
     *
     * @param name    the name of the advanced parameter
     * @param value   the value of the advanced parameter
     * @param request the user's request
     * @return a response for the API call.
     */
    @PUT
    @SystemAdminOnly
    public Response updateAdvancedParameter(@FormParam("name") String name, @FormParam("value") String value,
                                            @Context HttpServletRequest request) {
        // Validation runs before any write, so a rejected name/value pair leaves the stored
        // parameters unchanged and answers 400. Null form fields are handed to the manager's check
        // as they are.
        if (!advancedManager.isParamNameValuePairValid(name, value))
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(never()).build();

        advancedManager.setParam(name, value);

        return Response.ok().cacheControl(never()).build();
    }

    /**
     * Restore advanced params to default values
     *
     * @param request the user's request
     * @return a response for the API call.
     */
    @POST
    @SystemAdminOnly
    @Path("/restoreDefaults")
    public Response restoreDefaults(@Context HttpServletRequest request) {
        advancedManager.restoreDefaults();

        return Response.ok().cacheControl(never()).build();
    }

    /**
     * Restore advanced Sd params to default values
     *
     * @param request the user's request
     * @return a response for the API call.
     */
    @POST
    @SystemAdminOnly
    @Path("/restoreSdDefaults")
    public Response restoreSdDefaults(@Context HttpServletRequest request) {
        advancedManager.restoreSdDefaults();

        return Response.ok().cacheControl(never()).build();
    }

    /**
     * A new CacheControl is built per response, so callers cannot alter a shared instance.
     */
    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }
}
