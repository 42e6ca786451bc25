package com.welsarix.jeditor.rests.project;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugins.rest.api.security.annotation.LicensedOnly;
import com.atlassian.plugins.rest.api.security.annotation.UnrestrictedAccess;
import com.welsarix.jeditor.ao.projectsettings.template.Template;
import com.welsarix.jeditor.ao.projectsettings.template.TemplateService;
import com.welsarix.jeditor.ao.projectsettings.templateorder.TemplateOrderService;
import com.welsarix.jeditor.factories.ProjectSettingsCache;
import com.welsarix.jeditor.utils.json.ProjectTemplateUtils;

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

import org.apache.commons.lang3.math.NumberUtils;

@Path("/project/{projectKeyOrId}")
public class TemplateResource {

  private final TemplateService templateService;
  private final TemplateOrderService templateOrderService;
  private final PermissionManager permissionManager;
  private final GlobalPermissionManager globalPermissionManager;
  private final UserManager userManager;
  private final ProjectManager projectManager;
  private final ProjectSettingsCache projectSettingsCache;

  @Inject
  public TemplateResource(TemplateService templateService,
                          TemplateOrderService templateOrderService,
                          ProjectSettingsCache projectSettingsCache,
                          PermissionManager permissionManager,
                          GlobalPermissionManager globalPermissionManager,
                          ProjectManager projectManager) {
    this.templateService = templateService;
    this.templateOrderService = templateOrderService;
    this.projectSettingsCache = projectSettingsCache;
    this.permissionManager = permissionManager;
    this.globalPermissionManager = globalPermissionManager;
    this.userManager = ComponentAccessor.getUserManager();
    this.projectManager = projectManager;
  }

  /**
   * Endpoint for updating order of project templates and assigning them to a project specified in request.
   *
   * @param projectKey                  key of project
   * @param commaSeparatedTemplateIds
   *                                    Expected Value: A string of number which represent template IDs separated by commas.
   *                                    For example, to list the order of template 1, 3, 2 the value of this parameters should be "1,3,2"
   *                                    A string of zero (0) represents all other template order that wasn't listed in this variable.
   *                                    Examples: "1,3,2,0", "5,0,7", "0".
   * @param request                     contains the request object that corresponds to the user request
   * @return an empty OK response or an error response in case of failure
   */
  @POST
  @UnrestrictedAccess
  @Path("/templateOrder")
  public Response setTemplateOrder(@PathParam("projectKeyOrId") String projectKey,
                                   @FormParam("templateOrder") String commaSeparatedTemplateIds,
                                   @Context HttpServletRequest request) {
    // Handle null request case (this should never occur)
    if (request == null) {
      return Response.serverError().status(400)
          .entity("The request object is null")
          .cacheControl(never())
          .build();
    }
    // Handling null or empty project key
    if (projectKey == null || projectKey.isEmpty()) {
      return Response.serverError().status(400)
          .entity("A required path parameter is missing [projectKey]")
          .cacheControl(never())
          .build();
    }
    // Handle null project object case
    Project project = projectManager.getProjectObjByKey(projectKey);
    if (project == null) {
      return Response.serverError().status(500)
          .entity("Unable to set project-level template order. Cause: failed to retrieve a project object by the given key.")
          .cacheControl(never())
          .build();
    }
    // Handle required permissions case
    ApplicationUser user = userManager.getUserByName(request.getRemoteUser());
    if (cannotAdministerProject(project, user)) {
      return Response.status(Response.Status.FORBIDDEN)
          .cacheControl(never())
          .build();
    }
    // Handle missing template order case
    if (commaSeparatedTemplateIds == null || commaSeparatedTemplateIds.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing required parameter [templateOrder]")
          .cacheControl(never())
          .build();
    }
    // Proceed with order set request
    boolean operationResultSuccess = templateOrderService.editOrCreateTemplateOrder(project.getId().intValue(), commaSeparatedTemplateIds);
    // Reset template order in the cache
    if (operationResultSuccess) {
      projectSettingsCache.resetTemplatesOrder(project.getId().toString());
      projectSettingsCache.resetTemplatesOrderToken();
    }
    // Return the result of the operation
    if (operationResultSuccess) {
      return Response.ok()
          .cacheControl(never())
          .build();
    } else {
      return Response.serverError().status(500)
          .entity("Failed to set project-level template order. See atlassian-jira.log for details.")
          .cacheControl(never())
          .build();
    }
  }

  /**
   * Endpoint to get template order per provided project ID.
   *
   * @param projectId - specifies the project id to retrieve configuration for
   * @param request   contains the request object that corresponds to the user request
   * @return the cached template order as JSON or an error response in case of failure
   */
  @GET
  @LicensedOnly
  @Path("/templateOrder")
  public Response getTemplateOrder(@PathParam("projectKeyOrId") String projectId,
                                   @Context HttpServletRequest request) {
    // Handle null request case (this should never occur)
    if (request == null) {
      return Response.status(400)
          .entity("The request object is null")
          .cacheControl(never())
          .build();
    }
    // Handle missing or non-numeric project ID case
    if (!NumberUtils.isDigits(projectId)) {
      return Response.status(400)
          .entity("A required path parameter is missing or has incorrect format [projectId]")
          .cacheControl(never())
          .build();
    }
    // Get template order
    String templateOrderJson = projectSettingsCache.getCachedConfigByType("templates-order-" + projectId);
    // Produce the response
    return Response.ok(templateOrderJson, MediaType.APPLICATION_JSON)
        .cacheControl(must())
        .build();
  }

  //____________________________________________________
  // CRUD MANIPULATIONS ON PROJECT-LEVEL TEMPLATE
  //____________________________________________________

  /**
   * Resource endpoint to create project-level templates
   *
   * @param projectKey            specifies project key
   * @param name                  specifies the name of the new template
   * @param description           specifies the description of the new template
   * @param body                  specifies template content
   * @param visibilityTypes       specifies visibility types
   * @param visibilityFields      specifies visibility fields
   * @param visibilityUserGroups   specifies visibility user groups
   * @param prepopulationTypes    specifies prepopulation types
   * @param prepopulationFields   specifies prepopulation fields
   * @param shared                specifies whether the template is shared in the parent project
   * @return the created template as JSON or an error response in case of failure
   */
  @PUT
  @UnrestrictedAccess
  @Path("/template")
  @Produces( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML} )
  public Response createTemplate(@PathParam("projectKeyOrId") String projectKey,
                                 @FormParam("name") @DefaultValue("") String name,
                                 @FormParam("description") @DefaultValue("") String description,
                                 @FormParam("body") @DefaultValue("") String body,
                                 @FormParam ("visibilityTypes") @DefaultValue("") String visibilityTypes,
                                 @FormParam ("visibilityFields") @DefaultValue("") String visibilityFields,
                                 @FormParam ("visibilityUserGroups") @DefaultValue("") String visibilityUserGroups,
                                 @FormParam ("prepopulationTypes") @DefaultValue("") String prepopulationTypes,
                                 @FormParam ("prepopulationFields") @DefaultValue("") String prepopulationFields,
                                 @FormParam ("shared") @DefaultValue("false") boolean shared,
                                 @Context HttpServletRequest request) {
    // Handle null request case (this should never occur)
    if (request == null) {
      return Response.serverError().status(400)
          .entity("Request is null")
          .cacheControl(never())
          .build();
    }
    // Handling null or empty project key
    if (projectKey == null || projectKey.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing required path parameter Project Key")
          .cacheControl(never())
          .build();
    }
    // Handle null project object case
    Project project = projectManager.getProjectObjByKey(projectKey);
    if (project == null) {
      return Response.serverError().status(500)
          .entity("Failed to create a project-level template. Unable to retrieve a project object by key.")
          .cacheControl(never())
          .build();
    }
    // Handle required permissions case
    ApplicationUser user = userManager.getUserByName(request.getRemoteUser());
    if (cannotAdministerProject(project, user)) {
      return Response.status(Response.Status.FORBIDDEN)
          .cacheControl(never())
          .build();
    }
    // Handle missing request parameters case
    if (name.isEmpty() || description.isEmpty() || body.isEmpty() ||
        visibilityTypes.isEmpty() || visibilityFields.isEmpty() || visibilityUserGroups.isEmpty() ||
        prepopulationTypes.isEmpty() || prepopulationFields.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing a required parameter Name/Description/Body/Visibility[Types/Fields/UserGroups]/Prepopulation[Types/Fields]")
          .cacheControl(never())
          .build();
    }
    // Create a project-level template
    Template template = templateService.create(name, description, body, project.getId().toString(),
        visibilityTypes, visibilityFields, visibilityUserGroups,
        prepopulationTypes, prepopulationFields,
        shared);
    // Refresh the cache
    if (template != null) {
      projectSettingsCache.resetTemplates();
      return Response.ok(ProjectTemplateUtils.buildJsonFromTemplate(template), MediaType.APPLICATION_JSON)
          .cacheControl(never())
          .build();
    } else {
      return Response.serverError().status(500)
          .entity("Failed to create a project-level template. See atlassian-jira.log for details.")
          .cacheControl(never())
          .build();
    }
  }


  /**
   * Resource endpoint to update project-level templates
   *
   * @param projectKey            specifies project key
   * @param id                    specifies the id of the template to edit
   * @param name                  specifies template name for update
   * @param description           specifies template description for update
   * @param body                  specifies template content for update
   * @param visibilityTypes       specifies visibility types for update
   * @param visibilityFields      specifies visibility fields for update
   * @param visibilityUserGroups   specifies visibility user groups for update
   * @param prepopulationTypes    specifies prepopulation types for update
   * @param prepopulationFields   specifies prepopulation fields for update
   * @param shared                specifies whether the template is shared in the parent project
   * @return the updated template as JSON or an error response in case of failure
   */
  @POST
  @UnrestrictedAccess
  @Path("/template")
  @Produces( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML} )
  public Response updateTemplate(@PathParam("projectKeyOrId") String projectKey,
                                 @FormParam ("id") @DefaultValue("") String id,
                                 @FormParam ("name") @DefaultValue("") String name,
                                 @FormParam ("description") @DefaultValue("") String description,
                                 @FormParam ("body") @DefaultValue("") String body,
                                 @FormParam ("visibilityTypes") @DefaultValue("") String visibilityTypes,
                                 @FormParam ("visibilityFields") @DefaultValue("") String visibilityFields,
                                 @FormParam ("visibilityUserGroups") @DefaultValue("") String visibilityUserGroups,
                                 @FormParam ("prepopulationTypes") @DefaultValue("") String prepopulationTypes,
                                 @FormParam ("prepopulationFields") @DefaultValue("") String prepopulationFields,
                                 @FormParam ("shared") @DefaultValue("false") boolean shared,
                                 @Context HttpServletRequest request) {
    // Handle null request case (this should never occur)
    if (request == null) {
      return Response.serverError().status(400)
          .entity("Request is null")
          .cacheControl(never())
          .build();
    }
    // Handling null or empty project key
    if (projectKey == null || projectKey.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing required path parameter Project Key")
          .cacheControl(never())
          .build();
    }
    // Handle null project object case
    Project project = projectManager.getProjectObjByKey(projectKey);
    if (project == null) {
      return Response.serverError().status(500)
          .entity("Failed to update a project-level template. Unable to retrieve a project object by key.")
          .cacheControl(never())
          .build();
    }
    // Handle required permissions case
    ApplicationUser user = userManager.getUserByName(request.getRemoteUser());
    if (cannotAdministerProject(project, user)) {
      return Response.status(Response.Status.FORBIDDEN)
          .cacheControl(never())
          .build();
    }
    // Handle missing request parameters case
    if (id.isEmpty() || name.isEmpty() || description.isEmpty() || body.isEmpty() ||
        visibilityTypes.isEmpty() || visibilityFields.isEmpty() || visibilityUserGroups.isEmpty() ||
        prepopulationTypes.isEmpty() || prepopulationFields.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing a required parameter ID/Name/Description/Body/Visibility[Types/Fields/UserGroups]/Prepopulation[Types/Fields]")
          .cacheControl(never())
          .build();
    }
    // Update the template, if it belongs to this project
    Template template = getProjectTemplate(project, id) == null ? null : templateService.update(id, name, description, body, project.getId().toString(),
        visibilityTypes, visibilityFields, visibilityUserGroups,
        prepopulationTypes, prepopulationFields,
        shared);
    // Refresh the cache
    if (template != null) {
      projectSettingsCache.resetTemplates();
      return Response.ok(ProjectTemplateUtils.buildJsonFromTemplate(template), MediaType.APPLICATION_JSON)
          .cacheControl(never())
          .build();
    } else {
      return Response.serverError().status(500)
          .entity("Failed to update a project-level template. See atlassian-jira.log for details.")
          .cacheControl(never())
          .build();
    }
  }


  /**
   * Resource endpoint to delete project-level templates
   *
   * @param projectKey            specifies project key
   * @param id                    specifies the id of the template to be deleted
   * @return an empty OK response or an error response in case of failure
   */
  @DELETE
  @UnrestrictedAccess
  @Path("/template/{id}")
  @Produces( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML} )
  public Response deleteTemplate(@PathParam("projectKeyOrId") String projectKey,
                                 @PathParam ("id") @DefaultValue("") String id,
                                 @Context HttpServletRequest request) {
    // Handle null request case (this should never occur)
    if (request == null) {
      return Response.serverError().status(400)
          .entity("Request is null")
          .cacheControl(never())
          .build();
    }
    // Handling null or empty project key
    if (projectKey == null || projectKey.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing required path parameter Project Key")
          .cacheControl(never())
          .build();
    }
    // Handle null project object case
    Project project = projectManager.getProjectObjByKey(projectKey);
    if (project == null) {
      return Response.serverError().status(500)
          .entity("Failed to delete a project-level template. Unable to retrieve a project object by key.")
          .cacheControl(never())
          .build();
    }
    // Handle required permissions case
    ApplicationUser user = userManager.getUserByName(request.getRemoteUser());
    if (cannotAdministerProject(project, user)) {
      return Response.status(Response.Status.FORBIDDEN)
          .cacheControl(never())
          .build();
    }
    // Handle empty template ID case
    if (id.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing a required parameter ID")
          .cacheControl(never())
          .build();
    }
    // Delete the template, if it belongs to this project
    boolean updateResult = getProjectTemplate(project, id) != null && templateService.remove(id);
    // Refresh the cache
    if (updateResult) {
      projectSettingsCache.resetTemplates();
      return Response.ok()
          .cacheControl(never())
          .build();
    } else {
      return Response.serverError().status(500)
          .entity("Failed to delete a project-level template. See atlassian-jira.log for details.")
          .cacheControl(never())
          .build();
    }
  }

  /**
   * Resource endpoint to retrieve a project-level template
   *
   * @param projectKey            specifies project key
   * @param id                    specifies the id of the template to be retrieved
   * @return the template as JSON or an error response in case of failure
   */
  @GET
  @UnrestrictedAccess
  @Path("/template/{id}")
  @Produces( {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML} )
  public Response getTemplate(@PathParam("projectKeyOrId") String projectKey,
                              @PathParam ("id") @DefaultValue("") String id,
                              @Context HttpServletRequest request) {
    // Handle null request case (this should never occur)
    if (request == null) {
      return Response.serverError().status(400)
          .entity("Request is null")
          .cacheControl(never())
          .build();
    }
    // Handling null or empty project key
    if (projectKey == null || projectKey.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing required path parameter Project Key")
          .cacheControl(never())
          .build();
    }
    // Handle null project object case
    Project project = projectManager.getProjectObjByKey(projectKey);
    if (project == null) {
      return Response.serverError().status(500)
          .entity("Failed to retrieve a project-level template. Unable to get a project object by key.")
          .cacheControl(never())
          .build();
    }
    // Handle required permissions case
    ApplicationUser user = userManager.getUserByName(request.getRemoteUser());
    if (cannotAdministerProject(project, user)) {
      return Response.status(Response.Status.FORBIDDEN)
          .cacheControl(never())
          .build();
    }
    // Handle empty template ID case
    if (id.isEmpty()) {
      return Response.serverError().status(400)
          .entity("Missing a required parameter ID")
          .cacheControl(never())
          .build();
    }
    // Find the template among this project's
    Template template = getProjectTemplate(project, id);
    // Return the result
    if (template != null) {
      return Response.ok(ProjectTemplateUtils.buildJsonFromTemplate(template), MediaType.APPLICATION_JSON)
          .cacheControl(never())
          .build();
    } else {
      return Response.serverError().status(500)
          .entity("Failed to retrieve a project-level template by id (" + id + "). See atlassian-jira.log for details.")
          .cacheControl(never())
          .build();
    }
  }

  /** The template with this id if it belongs to the project, else null. */
  private Template getProjectTemplate(Project project, String id) {
    Template template = templateService.getById(id);
    return template != null && project.getId().toString().equals(template.getProjectId()) ? template : null;
  }

  private boolean cannotAdministerProject(Project project, ApplicationUser user) {
    if (project == null) {
      return true;
    }
    return !permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project, user)
        && !globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user);
  }

  private CacheControl never() {
    CacheControl cacheNever = new CacheControl();
    cacheNever.setNoStore(true);
    cacheNever.setNoCache(true);
    return cacheNever;
  }

  private CacheControl must() {
    CacheControl cacheControl = new CacheControl();
    cacheControl.setMaxAge(604800);
    cacheControl.setNoTransform(true);
    return cacheControl;
  }

}
