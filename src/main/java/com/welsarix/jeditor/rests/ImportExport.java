/*
 * Admin-only GET /configuration that exports the editor settings as a downloadable text file. The
 * exported settings are wrapped in JEditorSettings and serialized to JSON with Gson. The JSON is
 * sent as a text/plain attachment named jeditor_settings.txt.
 */
package com.welsarix.jeditor.rests;

import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.gson.Gson;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.settings.backup.model.JEditorSettings;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

@Path("/configuration")
public class ImportExport {

    protected final PropertyService propertyService;

    public ImportExport() {
        this.propertyService = Origin.getInstance().getPropertyService();
    }

    @GET
    @AdminOnly
    @Produces(MediaType.TEXT_PLAIN)
    public Response exportSettings() throws Exception {
        JEditorSettings config = new JEditorSettings(propertyService.exportSettings());
        String jsonConfig = new Gson().toJson(config, JEditorSettings.class);
        ResponseBuilder response = Response.ok(jsonConfig, MediaType.TEXT_PLAIN);
        // An attachment disposition makes the browser save the JSON as a file rather than display
        // it.
        response.header("Content-Disposition", "attachment; filename=\"jeditor_settings.txt\"");

        return response.build();
    }
}
