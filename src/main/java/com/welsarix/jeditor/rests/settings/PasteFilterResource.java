/*
 * Stores the paste filter JSON sent by a system administrator, or reverts it to the default. An
 * empty value or the text "null" means reset. A value the manager rejects gets a 400 with a
 * message, and anything else is saved as given.
 */
package com.welsarix.jeditor.rests.settings;

import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;
import com.welsarix.jeditor.managers.PasteFilterManager;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/pastefilter")
public class PasteFilterResource {

    private final PasteFilterManager pasteFilterManager;

    @Inject
    public PasteFilterResource(PasteFilterManager pasteFilterManager) {
        this.pasteFilterManager = pasteFilterManager;
    }

    /**
     * Update the paste filter string
     *
     * @param pasteFilterJson the paste filter string
     * @param request         the user's request
     * @return a response for the API call.
     */
    @POST
    @SystemAdminOnly
    public Response updatePasteFilterJson(@FormParam("pasteFilterJson") @DefaultValue("") String pasteFilterJson,
                                          @Context HttpServletRequest request) {
        // A missing field becomes empty through the default value, and the literal text "null" is
        // treated the same way. Both restore the default and return 200 without any validation.
        if (pasteFilterJson.isEmpty() || pasteFilterJson.equals("null")) {
            pasteFilterManager.restoreDefaultPasteFilterJson();

            return Response.ok().cacheControl(never()).build();
        }

        // Validation runs before the write, so a rejected string never replaces the stored filter.
        if (!pasteFilterManager.isPasteFilterJsonValid(pasteFilterJson)) {
            return Response
                    .status(Response.Status.BAD_REQUEST)
                    .entity("pasteFilterJson value is not a valid JSON object")
                    .cacheControl(never())
                    .build();
        }

        pasteFilterManager.setPasteFilterJson(pasteFilterJson);
        return Response.ok().cacheControl(never()).build();
    }

    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }

}
