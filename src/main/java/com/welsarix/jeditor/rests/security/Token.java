/*
 * Serves GET /token to licensed users. For a non-empty filename query value it asks the image
 * token manager for a token and returns it as a one-field JSON body, with caching disabled.
 */
package com.welsarix.jeditor.rests.security;

import com.atlassian.plugins.rest.api.security.annotation.LicensedOnly;
import com.welsarix.jeditor.managers.ImageTokenManager;

import javax.inject.Inject;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/token")
public class Token {

    private final ImageTokenManager imageTokenManager;

    @Inject
    public Token(ImageTokenManager imageTokenManager) {
        this.imageTokenManager = imageTokenManager;
    }

    @LicensedOnly
    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getToken(
            @QueryParam("filename") @DefaultValue("") String filename
    ) {

        // @DefaultValue turns an absent filename into an empty string, so both missing and blank
        // values get 400 before any token is created.
        if(filename.isEmpty()) {
            return Response
                    .status(Response.Status.BAD_REQUEST)
                    .cacheControl(never())
                    .build();
        }

        String token = imageTokenManager.createToken(filename);

        // The body is assembled by string concatenation, e.g. token abc gives {"token":"abc"}.
        return Response
                .ok("{\"token\":\"" + token + "\"}")
                .cacheControl(never())
                .build();
    }

    private CacheControl never() {
        CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }
}
