/*
 * Admin-only REST endpoints under /template for properties of type "template" held by
 * PropertyService. They list all templates as hand-built JSON array text, return one template as a
 * TemplateResourceModel, and update one template. They also save a display order under
 * JEDITOR_TEMPLATES_ORDER. An update encodes the name, description and html with EncodingUtils
 * before storing them. It turns the projects form field into a template description through
 * TemplateHelper, saves it, and then reads the property back to build the response.
 */
package com.welsarix.jeditor.rests;

import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.templates.TemplateHelper;
import com.welsarix.jeditor.utils.EncodingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/template")
public class TemplateResource {

    private static final Logger log = LoggerFactory.getLogger(TemplateResource.class);

    protected final PropertyService propertyService;

    public TemplateResource() {
        this.propertyService = Origin.getInstance().getPropertyService();
    }

    @GET
    @AdminOnly
    @Path("/all")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public Response getAllTemplates(@QueryParam(value = "expand") @DefaultValue("name,description,params") String expand) {
        List<JEditorProperty> templates = propertyService.getPropertiesByType("template");

        String outputJson = buildJsonFromFilteredTemplates(templates);

        // must() lets clients and caches reuse this list for 86400 seconds (24 × 60 × 60, one day)
        // without transforming it.
        return Response.ok(outputJson, MediaType.APPLICATION_JSON).cacheControl(must()).build();
    }

    /**
     * Builds the JSON array by hand: each template becomes one object, and objects are joined with
     * a comma and a newline, so three templates give obj,\nobj,\nobj inside the brackets.
     */
    private String buildJsonFromFilteredTemplates(List<JEditorProperty> templates) {
        StringBuilder output = new StringBuilder();
        output.append('[');
        for (JEditorProperty template : templates) {
            // JsonObjectBuilder.add throws NullPointerException for a null value, so a template
            // with a null name, label or description fails the whole list.
            JsonObjectBuilder templateBuilder = Json.createObjectBuilder()
                    .add("id", template.getName())
                    .add("name", template.getLabel())
                    .add("description", template.getDescription());
            // "projects" is added only when present (a template may have no params), and then as the
            // toString() text of the stored value rather than as nested JSON.
            if (template.getParams() != null && template.getParams().containsKey("projects")) {
                templateBuilder.add("projectsJson", template.getParams().get("projects").toString());
            }
            output.append(templateBuilder.build().toString());
            if (templates.indexOf(template) != templates.size() - 1) {
                output.append(',').append('\n');
            }
        }
        output.append(']');
        return output.toString();
    }

    @GET
    @AdminOnly
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public Response getTemplate( @QueryParam(value = "id") @DefaultValue("") final String id) {


        // The id defaults to "", which is passed to getProperty unchanged.
        JEditorProperty template = propertyService.getProperty(id);

        return Response.ok(TemplateResourceModel.valueOf(template)).build();
    }

    @POST
    @AdminOnly
    @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public Response updateTemplate( @FormParam(value = "id") @DefaultValue("") final String id,
                                    @FormParam(value = "name") @DefaultValue("") final String name,
                                    @FormParam(value = "description") @DefaultValue("") final String description,
                                    @FormParam(value = "html") @DefaultValue("") final String html,
                                    @FormParam(value = "projects") @DefaultValue("") final String projectsJson,
                                    @Context HttpServletRequest request)
    {
        // Any exception during lookup, encoding, JSON parsing or saving is logged with the id and
        // turned into an empty 500 response.
        try {
            JEditorProperty template = propertyService.getProperty(id);
            // The property's name is set to the requested id, so the read-back after saving uses
            // the same key.
            template.setName(id);
            template.setLabel(EncodingUtils.encode(name));
            template.setDescription(EncodingUtils.encode(description));
            template.setValue(EncodingUtils.encode(html));

            HashMap<String, Object> params = template.getParams();
            if (params == null) {
                params = new HashMap<>();
            }

            List<String> projects;
            // "All" becomes the one-element list ["All"], and "null" becomes null. Anything else
            // is parsed as a JSON array of project keys, such as ["ABC","XYZ"]. The default ""
            // also ends up as null, because Gson returns null for empty input.
            switch (projectsJson) {
                case "All":
                    projects = new ArrayList<>(Collections.singletonList("All"));
                    break;
                case "null":
                    projects = null;
                    break;
                default:
                    projects = (new Gson()).fromJson(projectsJson, new TypeToken<List<String>>(){}.getType());
                    break;
            }

            // Replaces any earlier "projects" value; a template that had no params gets a new map
            // that holds only this key.
            params.put("projects", TemplateHelper.getTemplateDescriptionFromProjectKeysRequest(projects));
            template.setParams(params);

            propertyService.setProperty(template);

            // The response is built from a fresh read, so it shows what the property service
            // actually stored.
            return Response.ok(TemplateResourceModel.valueOf(propertyService.getProperty(id))).build();
        } catch (Exception exception) {
            log.error("JEDITOR: failed to update the template " + id, exception);
            return Response.serverError().build();
        }
    }

    @POST
    @AdminOnly
    @Path("order")
    public Response orderTemplates( @FormParam(value = "order") @DefaultValue("") final List<String> order,
                                    @Context HttpServletRequest request )
    {
        try {
            JEditorProperty property = propertyService.getProperty("JEDITOR_TEMPLATES_ORDER");
            // The params map of the stored property is changed in place and then saved; if it is
            // null, the resulting exception becomes a 500.
            property.getParams().put("order", order);
            propertyService.setProperty(property);
        } catch (Exception exception) {
            log.error("JEDITOR: failed to save the templates order", exception);
            return Response.serverError().build();
        }

        return Response.ok().build();
    }

    private CacheControl must() {
        CacheControl cacheControl = new CacheControl();
        cacheControl.setMaxAge(86400);
        cacheControl.setNoTransform(true);
        return cacheControl;
    }

    private CacheControl never() {
        CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);
        return cacheNever;
    }
    
}
