/*
 * Admin-only endpoints under /sd that manage the service desk editor setup: toolbars, schemes that
 * tie a portal, request type and field to a toolbar, agent-comment records, and two global
 * settings. Write handlers check required form values, which @DefaultValue turns into empty
 * strings when absent, and answer 400 naming the first one missing. They then call the matching
 * service and reset the shared SD cache whether or not the call succeeded. A null or false service
 * result becomes 500 with a message. Success echoes the submitted values in a bean, taking the id
 * from the new entity on create. No response may be cached.
 */
package com.welsarix.jeditor.rests.servicedesk;

import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.base.Strings;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentComment;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentCommentService;
import com.welsarix.jeditor.ao.servicedesk.scheme.Scheme;
import com.welsarix.jeditor.ao.servicedesk.scheme.SchemeService;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettingsService;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbar;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarService;
import com.welsarix.jeditor.factories.SDCache;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/sd")
public class ServiceDeskConfiguration {

    /**
     * Each service handles one kind of configuration record; this class only checks input, calls
     * them and maps their results to HTTP statuses.
     */
    private final SdToolbarService sdToolbarService;
    private final SchemeService schemeService;
    private final AgentCommentService agentCommentService;
    private final SdSettingsService settingsService;
    /**
     * Shared service desk cache; every handler that writes calls reset right after its service
     * call, so later reads do not get the cached state from before the change.
     */
    private final SDCache sdCache;

    @Inject
    public ServiceDeskConfiguration(
            SdToolbarService sdToolbarService,
            SchemeService schemeService,
            AgentCommentService agentCommentService,
            SdSettingsService settingsService,
            SDCache sdCache
    ) {
        this.sdToolbarService = sdToolbarService;
        this.schemeService = schemeService;
        this.agentCommentService = agentCommentService;
        this.settingsService = settingsService;
        this.sdCache = sdCache;
    }

    /**
     * PUT on /toolbar creates a toolbar, while POST on the same path updates one.
     */
    @PUT
    @AdminOnly
    @Path("/toolbar")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response createToolbar(
            @FormParam("name") @DefaultValue("") String name,
            @FormParam("config") @DefaultValue("") String config,
            @Context HttpServletRequest request
    ) {

        // serverError() starts a 500 builder, but the later status(400) replaces it, so the client
        // gets 400 with the message as the body; the same pattern is used for every error below.
        if (name.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter NAME")
                    .cacheControl(never())
                    .build();
        }

        // Config is only checked for being non-empty; this code passes its content to the service
        // without parsing it.
        if (config.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter CONFIG")
                    .cacheControl(never())
                    .build();
        }

        SdToolbar sdToolbar = sdToolbarService.create(name, config);
        // Reset runs before the result is checked, so the cache is cleared even when creation
        // fails.
        sdCache.reset();

        if (sdToolbar != null) {
            // Only the id comes from the stored entity; name and config are echoed from the
            // request.
            ToolbarBean toolbarJson = new ToolbarBean(
                    String.valueOf(sdToolbar.getID()),
                    name,
                    config
            );
            return Response.ok(toolbarJson).cacheControl(never()).build();
        }

        return Response.serverError().status(500).entity("Failed to create toolbar").cacheControl(never()).build();
    }

    /**
     * On success the reply echoes the submitted id, name and config rather than re-reading the
     * stored toolbar.
     */
    @POST
    @AdminOnly
    @Path("/toolbar")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response updateToolbar(
            @FormParam("id") @DefaultValue("") String id,
            @FormParam("name") @DefaultValue("") String name,
            @FormParam("config") @DefaultValue("") String config,
            @Context HttpServletRequest request
    ) {

        if (id.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter ID")
                    .cacheControl(never())
                    .build();
        }

        if (name.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter NAME")
                    .cacheControl(never())
                    .build();
        }

        if (config.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter CONFIG")
                    .cacheControl(never())
                    .build();
        }

        boolean updateResult;
        // The literal id default selects the default toolbar, whose update takes only the config;
        // the name is still required above and echoed in the reply, though updateDefault does not
        // receive it.
        if (id.equals("default")) {
            updateResult = sdToolbarService.updateDefault(config);
        } else {
            updateResult = sdToolbarService.update(id, name, config);
        }
        sdCache.reset();

        if (updateResult) {
            ToolbarBean toolbarJson = new ToolbarBean(
                    id,
                    name,
                    config
            );
            return Response.ok(toolbarJson).cacheControl(never()).build();
        }

        return Response.serverError().status(500).entity("Failed to update toolbar with id " + id).cacheControl(never()).build();
    }

    @DELETE
    @AdminOnly
    @Path("/toolbar/{id}")
    public Response deleteToolbar(
            @PathParam("id") String id,
            @Context HttpServletRequest request
    ) {
        // Path parameters here have no @DefaultValue, so Guava's isNullOrEmpty covers both a null
        // and a blank id.
        if (Strings.isNullOrEmpty(id)) {
            return Response.serverError().status(400).entity("Id is required").cacheControl(never()).build();
        }

        // A false result from remove becomes 500; the cache is reset either way.
        boolean result = sdToolbarService.remove(id);
        sdCache.reset();

        if (result) {
            return Response.ok().cacheControl(never()).build();
        }

        return Response.serverError().status(500).entity("Failed to delete toolbar with id " + id).cacheControl(never()).build();
    }

    /**
     * Read-only lookup, so unlike the other handlers it leaves the SD cache untouched; a null from
     * getById is reported as 500 with the id in the message.
     */
    @GET
    @AdminOnly
    @Path("/scheme/{id}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getScheme(
            @PathParam("id") String id,
            @Context HttpServletRequest request
    ) {
        if (Strings.isNullOrEmpty(id)) {
            return Response.serverError().status(400).entity("Id is required").cacheControl(never()).build();
        }

        Scheme scheme = schemeService.getById(id);

        if (scheme != null) {
            // The bean takes its id from the path rather than the entity, and its requestId from
            // getRequestTypeId.
            SchemeBean schemeJson = new SchemeBean(
                    id,
                    scheme.getPortalId(),
                    scheme.getRequestTypeId(),
                    scheme.getFieldId(),
                    scheme.getToolbarId(),
                    scheme.getTemplateId()
            );
            return Response.ok(schemeJson).cacheControl(never()).build();
        }

        return Response.serverError().status(500).entity("Failed to find scheme with id " + id).cacheControl(never()).build();
    }

    @PUT
    @AdminOnly
    @Path("/scheme")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response createScheme(
            @FormParam("portalId") @DefaultValue("") String portalId,
            @FormParam("requestId") @DefaultValue("") String requestId,
            @FormParam("fieldId") @DefaultValue("") String fieldId,
            @FormParam("toolbarId") @DefaultValue("") String toolbarId,
            @FormParam("templateId") @DefaultValue("") String templateId,
            @Context HttpServletRequest request
    ) {

        // Four ids are required in this order, and the first empty one is named in the 400
        // message; templateId is not checked and may pass through as an empty string.
        if (portalId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter PORTAL ID")
                    .cacheControl(never())
                    .build();
        }

        if (requestId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter REQUEST TYPE ID")
                    .cacheControl(never())
                    .build();
        }

        if (fieldId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter FIELD ID")
                    .cacheControl(never())
                    .build();
        }

        if (toolbarId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter TOOLBAR ID")
                    .cacheControl(never())
                    .build();
        }

        // As in the toolbar handlers, the cache is reset before the null check, so a failed create
        // still clears it.
        Scheme scheme = schemeService.create(portalId, requestId, fieldId, toolbarId, templateId);
        sdCache.reset();


        if (scheme != null) {
            // The reply carries the generated id from the entity and the other five values as
            // submitted, including an empty templateId.
            SchemeBean schemeJson = new SchemeBean(
                    String.valueOf(scheme.getID()),
                    portalId,
                    requestId,
                    fieldId,
                    toolbarId,
                    templateId
            );
            return Response.ok(schemeJson).cacheControl(never()).build();
        }

        return Response.serverError().status(500).entity("Failed to create scheme").cacheControl(never()).build();
    }

    @POST
    @AdminOnly
    @Path("/scheme")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response updateScheme(
            @FormParam("id") @DefaultValue("") String id,
            @FormParam("portalId") @DefaultValue("") String portalId,
            @FormParam("requestId") @DefaultValue("") String requestId,
            @FormParam("fieldId") @DefaultValue("") String fieldId,
            @FormParam("toolbarId") @DefaultValue("") String toolbarId,
            @FormParam("templateId") @DefaultValue("") String templateId,
            @Context HttpServletRequest request
    ) {

        // Same checks as createScheme plus a non-empty id; a false result from
        // schemeService.update becomes 500.
        if (id.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter ID")
                    .cacheControl(never())
                    .build();
        }

        if (portalId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter PORTAL ID")
                    .cacheControl(never())
                    .build();
        }

        if (requestId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter REQUEST TYPE ID")
                    .cacheControl(never())
                    .build();
        }

        if (fieldId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter FIELD ID")
                    .cacheControl(never())
                    .build();
        }

        if (toolbarId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter TOOLBAR ID")
                    .cacheControl(never())
                    .build();
        }

        boolean result = schemeService.update(id, portalId, requestId, fieldId, toolbarId, templateId);
        sdCache.reset();

        if (result) {
            SchemeBean schemeJson = new SchemeBean(
                    id,
                    portalId,
                    requestId,
                    fieldId,
                    toolbarId,
                    templateId
            );
            // Success echoes the submitted values under the given id, not a reloaded scheme.
            return Response.ok(schemeJson).cacheControl(never()).build();
        }

        return Response.serverError().status(500).entity("Failed to update scheme with id " + id).cacheControl(never()).build();
    }

    @DELETE
    @AdminOnly
    @Path("/scheme/{id}")
    public Response deleteScheme(
            @PathParam("id") String id,
            @Context HttpServletRequest request
    ) {
        // Mirrors deleteToolbar: a blank id gives 400, then remove, a cache reset and 500 on
        // false.
        if (Strings.isNullOrEmpty(id)) {
            return Response.serverError().status(400).entity("Id is required").cacheControl(never()).build();
        }

        boolean result = schemeService.remove(id);
        sdCache.reset();

        if (result) {
            return Response.ok().cacheControl(never()).build();
        }

        return Response.serverError().status(500).entity("Failed to delete scheme with id " + id).cacheControl(never()).build();
    }

    /**
     * Changes at most one setting per request: if enableAllAgentComments is present the method
     * returns after it, so an autoInit sent with it is ignored.
     */
    @POST
    @AdminOnly
    @Path("/settings")
    public Response updateSettings(
            @FormParam("enableAllAgentComments") String enableAllAgentComments,
            @FormParam("autoInit") String autoInit,
            @Context HttpServletRequest request
    ) {

        if (enableAllAgentComments != null) {
            // Boolean.valueOf gives true only for the text true in any letter case, so e.g. yes or
            // 1 stores false.
            boolean settingsUpdateResult = settingsService.updateEnableAll(Boolean.valueOf(enableAllAgentComments));
            sdCache.reset();

            if (settingsUpdateResult) {
                return Response.ok().cacheControl(never()).build();
            }

            return Response
                    .serverError()
                    .status(500)
                    .entity("Failed to update JEditor for SD configuration [enable all agent comment fields]")
                    .cacheControl(never())
                    .build();
        }

        // Checked only when enableAllAgentComments was absent; same parsing and cache reset as
        // above.
        if (autoInit != null) {
            boolean settingsUpdateResult = settingsService.updateAutoInit(Boolean.valueOf(autoInit));
            sdCache.reset();

            if (settingsUpdateResult) {
                return Response.ok().cacheControl(never()).build();
            }

            return Response
                    .serverError()
                    .status(500)
                    .entity("Failed to update JEditor for SD configuration [agent comment auto initialization]")
                    .cacheControl(never())
                    .build();
        }

        // Reached only when neither form field was sent, since each present field returns above.
        return Response
                .serverError()
                .status(400)
                .entity("No update parameters provided")
                .cacheControl(never())
                .build();
    }

    @POST
    @AdminOnly
    @Path("/agentcomment")
    public Response createOrUpdateAgentCommentRecord(
            @FormParam("id") String id,
            @FormParam("portalId") @DefaultValue("") String portalId,
            @FormParam("projectId") @DefaultValue("") String projectId,
            @FormParam("selectAll") @DefaultValue("false") boolean allTypes,
            @FormParam("values") String types,
            @Context HttpServletRequest request
    ) {

        // Portal and project ids must be non-empty; the 400 names the first missing one.
        if (portalId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter PORTAL ID")
                    .cacheControl(never())
                    .build();
        }

        if (projectId.isEmpty()) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("Missing required parameter PROJECT ID")
                    .cacheControl(never())
                    .build();
        }

        // A request type list is required only when selectAll is false, and only a null values
        // field is rejected, so an empty string passes; with selectAll true, types may be null and
        // is passed on and echoed as given.
        if (!allTypes && types == null) {
            return Response
                    .serverError()
                    .status(400)
                    .entity("At least one request type is required")
                    .cacheControl(never())
                    .build();
        }

        // Create branch: the service assigns the id, which the reply carries; the types echoed
        // back are the raw values string.
        if (id == null) {
            // create
            AgentComment agentComment = agentCommentService.create(portalId, projectId, allTypes, types);
            sdCache.reset();

            if (agentComment != null) {
                AgentCommentBean agentCommentJson = new AgentCommentBean(
                        String.valueOf(agentComment.getID()),
                        portalId,
                        projectId,
                        allTypes,
                        types
                );
                return Response.ok(agentCommentJson).cacheControl(never()).build();
            }

            return Response.serverError().status(500).entity("Failed to create a SD agent comment configuration").cacheControl(never()).build();

        } else {
            // update
            boolean result = agentCommentService.update(id, portalId, projectId, allTypes, types);
            // Update branch: the reset follows regardless of the boolean result, and success
            // echoes the sent id and values.
            sdCache.reset();

            if (result) {
                AgentCommentBean agentCommentJson = new AgentCommentBean(
                        id,
                        portalId,
                        projectId,
                        allTypes,
                        types
                );
                return Response.ok(agentCommentJson).cacheControl(never()).build();
            }

            return Response.serverError().status(500).entity("Failed to update a SD agent comment configuration").cacheControl(never()).build();
        }

    }

    @DELETE
    @AdminOnly
    @Path("/agentcomment/{id}")
    public Response deleteAgentCommentRecord(
            @PathParam("id") String id,
            @Context HttpServletRequest request
    ) {
        if (Strings.isNullOrEmpty(id)) {
            return Response.serverError().status(400).entity("Id is required").cacheControl(never()).build();
        }

        boolean result = agentCommentService.remove(id);
        sdCache.reset();

        if (result) {
            return Response.ok().cacheControl(never()).build();
        }

        return Response.serverError().status(500).entity("Failed to delete an agent comment configuration record with id " + id).cacheControl(never()).build();
    }

    /**
     * New CacheControl per call with no-store and no-cache, attached to every reply of this
     * resource so configuration data is not cached by browsers or proxies.
     */
    private CacheControl never() {
        CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }
}
