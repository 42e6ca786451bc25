/*
 * Admin-only endpoint that takes a base64 string from the "extraSettings" form field and stores it
 * in the JEDITOR_EXTRA_JSON property. The string is decoded only to check that the result is
 * non-empty. The value saved is the original, still-encoded text.
 */
package com.welsarix.jeditor.rests;

import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.base.Strings;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;

@Path("/extraSettings")
public class ExtraSettings {

    protected final PropertyService propertyService;

    /**
     * Takes the property service from the Origin singleton when the resource is constructed, not
     * through injection.
     */
    public ExtraSettings() {
        this.propertyService = Origin.getInstance().getPropertyService();
    }

    @POST
    @AdminOnly
    @Produces(MediaType.TEXT_PLAIN)
    public Response setJsonSettings(@FormParam("extraSettings") @DefaultValue("") String extraSettings, @Context HttpServletRequest request) {
        if (Strings.isNullOrEmpty(extraSettings)) {
            return Response.status(Response.Status.BAD_REQUEST).entity("Empty base64 string").build();
        }
        try {
            // Example: "====" decodes to zero bytes, giving an empty string, so the thrown
            // exception leads into the shared 400 reply below.
            if (Strings.isNullOrEmpty(new String(Base64.decodeBase64(extraSettings.getBytes(StandardCharsets.UTF_8))))) {
                throw new Exception();
            }
        } catch (Exception ex) {
            return Response.status(Response.Status.BAD_REQUEST).entity("Invalid base64 string").build();
        }
        // A null property means the setting does not exist, and the request ends in 404.
        JEditorProperty property = propertyService.getProperty("JEDITOR_EXTRA_JSON");
        if (property != null) {
            // Updates the fetched property object and hands it back to the service with
            // setProperty.
            property.setValue(extraSettings);
            propertyService.setProperty(property);
            return Response.ok().build();
        }
        return Response.status(Response.Status.NOT_FOUND).entity("Not found property JEDITOR_EXTRA_JSON").build();
    }

}
