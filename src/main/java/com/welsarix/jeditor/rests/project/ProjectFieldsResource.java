package com.welsarix.jeditor.rests.project;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugins.rest.api.security.annotation.UnrestrictedAccess;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/projectfields")
public class ProjectFieldsResource {

    private final CustomFieldManager customFieldManager;
    private final JiraAuthenticationContext authenticationContext;
    private final PermissionManager permissionManager;
    private final ProjectManager projectManager;

    /**
     * Injected parameters resolved by Atlassian Spring framework.
     *
     * @param customFieldManager Atlassian Spring component (supplied by the Atlassian Spring framework)).
     * @param jiraAuthenticationContext reference to the auth context (supplied by the Atlassian Spring framework).
     */
    @Inject
    public ProjectFieldsResource(CustomFieldManager customFieldManager,
                                 JiraAuthenticationContext jiraAuthenticationContext,
                                 PermissionManager permissionManager,
                                 ProjectManager projectManager) {
        this.customFieldManager = customFieldManager;
        this.authenticationContext = jiraAuthenticationContext;
        this.permissionManager = permissionManager;
        this.projectManager = projectManager;
    }

    /**
     * Resource endpoint to return Jira fields for requested project
     *
     * @param projectKey - specifies the project key to retrieve fields for
     * @param request contains the request object that corresponds to the user request
     * @return  JSON with Jira long-text fields for requested project
     */
    @GET
    @UnrestrictedAccess
    public Response getProjectFields(@QueryParam("projectKey") @DefaultValue("") String projectKey, @Context HttpServletRequest request) {
        // Handle no Project Key
        if (projectKey.isEmpty()){
            return Response.ok("[]")
                    .cacheControl(never())
                    .build();
        }
        // Handle no Project object case
        Project project = projectManager.getProjectObjByKey(projectKey);
        if (project == null) {
            return Response.serverError().status(500)
                    .entity("Unable to retrieve a project object by key.")
                    .cacheControl(never())
                    .build();
        }
        ApplicationUser user = authenticationContext.getLoggedInUser();
        if (cannotAdministerProject(project, user)) {
            return Response.status(Response.Status.FORBIDDEN)
                    .cacheControl(never())
                    .build();
        }
        List<CustomField> customFields = filterByProject(customFieldManager.getCustomFieldObjects(), project);
        return Response.ok(buildJson(customFields))
                .cacheControl(never())
                .build();
    }

    /**
     * The method builds a JSON object with predefined and custom (variable) fields.
     *
     * @param customFields - custom fields to include
     * @return  JSON string mapping field ids to field names
     */
    private String buildJson(List<CustomField> customFields){
        I18nHelper i18nHelper = authenticationContext.getI18nHelper();
        // Retrieve i18n descriptions
        String i18nDescription = i18nHelper.getText("issue.field.description");
        String i18nEnvironment = i18nHelper.getText("issue.field.environment");
        String i18nComment = i18nHelper.getText("issue.field.comment");
        // Start JSON
        JsonObjectBuilder builder = Json.createObjectBuilder();
        // Fixed fields (i18n descriptions)
        builder.add("description", i18nDescription);
        builder.add("environment", i18nEnvironment);
        builder.add("comment", i18nComment);
        // Iterate through provided custom fields
        for (CustomField customField : customFields){
            builder.add(customField.getId(), customField.getName());
        }
        return builder.build().toString();
    }

    /**
     * Filter the list of all custom fields to only keep text fields associated with the project
     *
     * @param customFields - list of all custom fields
     * @param project - project to filter by
     * @return list of custom fields of text area type and associated with the project
     */
    private List<CustomField> filterByProject(List<CustomField> customFields, Project project) {
        return customFields.stream()
                .filter(customField -> isAssociatedToProject(customField, project))
                .collect(Collectors.toList());
    }

    private boolean isAssociatedToProject(CustomField customField, Project project) {
        if (!(customField.getCustomFieldType() instanceof TextAreaCFType)) {
            return false;
        }
        if (customField.isAllProjects()) {
            return true;
        }
        List<Project> projects = customField.getAssociatedProjectObjects();
        return projects.stream()
                .filter(Objects::nonNull)
                .map(Project::getId)
                .anyMatch(id -> Objects.equals(id, project.getId()));
    }

    private boolean cannotAdministerProject(Project project, ApplicationUser user) {
        if (project == null) {
            return true;
        }
        return !permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project, user);
    }

    private CacheControl never() {
        CacheControl cacheNever = new CacheControl();
        cacheNever.setNoTransform(true);
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);
        return cacheNever;
    }

}
