/*
 * Provides one admin-only POST under /wikimode/activeProjects that sets the "active" value of a
 * single stored project entry. The entries live in the params of the JEDITOR_PROJECTS_ACTIVE
 * property, and the property is saved back through PropertyService. When that property does not
 * exist, nothing is stored and the call still returns 200 OK.
 */
package com.welsarix.jeditor.rests;

import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/wikimode")
public class WikiMode {

    protected final PropertyService propertyService;

    public WikiMode() {
        this.propertyService = Origin.getInstance().getPropertyService();
    }

    @POST
    @AdminOnly
    @Path("activeProjects")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public Response setProjectActive(
            @FormParam(value = "id") @DefaultValue("") final String id,
            @FormParam(value = "active") @DefaultValue("") final String active,
            @Context HttpServletRequest request)
    {
        JEditorProperty property = propertyService.getProperty("JEDITOR_PROJECTS_ACTIVE");
        if (property != null) {
            // The property's value is reset to "" on every successful update; only its params
            // carry the per-project state.
            property.setValue("");
            HashMap<String, LinkedTreeMap<String, String>> storedProjects = property.getParams();
            // The id must already have an entry, because this call only updates "active" and never
            // creates one; an unknown id is not found.
            LinkedTreeMap<String, String> params = storedProjects.get(id);
            if (params == null) {
                return Response.status(Response.Status.NOT_FOUND).entity("No stored project with id " + id).build();
            }
            // The flag is stored as the raw string sent, or "" when the form field is omitted.
            params.put("active", active);
            // The entry was changed in place inside storedProjects, so the same map is set back
            // and persisted.
            property.setParams(storedProjects);
            propertyService.setProperty(property);
        }
        // Also reached when the property is missing, so the client gets OK without anything having
        // been saved.
        return Response.ok().build();
    }
}
