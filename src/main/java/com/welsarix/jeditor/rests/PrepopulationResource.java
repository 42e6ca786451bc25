/*
 * Admin-only REST endpoints under "prepopulation" that read and update schemes stored in the
 * params of the JEDITOR_PREPOPULATION property, keyed by scheme id. GET turns the stored entry
 * into a PrepopulationBean and attaches lookup tables from PrepData. POST copies the existing
 * entry and overwrites its scalar settings. It resolves the submitted project keys and category
 * ids against ProjectManager into beans and writes the whole params map back through
 * PropertyService. Neither endpoint creates a scheme; an unknown id is reported as not found.
 */
package com.welsarix.jeditor.rests;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.prepopulation.PrepData;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("prepopulation")
public class PrepopulationResource {

    private final ProjectManager projectManager;
    protected final PropertyService propertyService;
    private final PrepData prepData;

    private static final Logger log =
            LoggerFactory.getLogger(PrepopulationResource.class);

    @Inject
    public PrepopulationResource(ProjectManager projectManager, PrepData prepData) {
        this.projectManager = projectManager;
        // The property service comes from the Origin singleton rather than through injection, so
        // it is fixed when the resource is constructed.
        this.propertyService = Origin.getInstance().getPropertyService();
        this.prepData = prepData;
    }

    @GET
    @AdminOnly
    @Produces(MediaType.APPLICATION_JSON)
    public PrepopulationBean getPrepopulation(@QueryParam(value = "id") String id) {
        JEditorProperty property = propertyService.getProperty("JEDITOR_PREPOPULATION");
        HashMap<String, HashMap<String, Object>> preps = property.getParams();
        Map<String, Object> prep = preps.get(id);
        if (prep == null) {
            throw new NotFoundException("No prepopulation scheme with id " + id);
        }
        // fromMap needs a "projects" list in the stored entry; updateBunch always writes one, even
        // when it is empty.
        PrepopulationBean bean = PrepopulationBean.fromMap(id, prep);
        bean.setAllJiraProject(prepData.getProjectsSortedByName());
        bean.setAllJiraCategories(prepData.getAllCategories());
        bean.setAllFields(prepData.getFieldsSortedByName());
        bean.setAllJiraIssueType(prepData.getAllIssueTypesSortedByName());
        // The template table is built from every property of type "template".
        bean.setAllTemplates(prepData.getTemplates(propertyService.getPropertiesByType("template")));
        return bean;
    }

    /**
     * Admin only. Overwrites the fields of an existing entry; an unknown id is not found. Omitted
     * scalar parameters become "", omitted project becomes "{}", and omitted categoriesUpd becomes "[]".
     */
    @POST
    @AdminOnly
    public Response updateBunch(@FormParam(value = "id") @DefaultValue("") String id,
                                @FormParam(value = "issueType") @DefaultValue("") String issueType,
                                @FormParam(value = "issueTypeId") @DefaultValue("") String issueTypeId,
                                @FormParam(value = "fieldId") @DefaultValue("") String fieldId,
                                @FormParam(value = "fieldName") @DefaultValue("") String fieldName,
                                @FormParam(value = "template") @DefaultValue("") String template,
                                @FormParam(value = "project") @DefaultValue("{}") String projectJson,
                                @FormParam(value = "categoriesUpd") @DefaultValue("[]") String categoriesUpdJson,
                                @Context HttpServletRequest request) {
        JEditorProperty property = propertyService.getProperty("JEDITOR_PREPOPULATION");
        // The declared String value type is not enforced at runtime; lists are put into the copied
        // entry below through the raw HashMap.
        HashMap<String, HashMap<String, String>> allPreps = property.getParams();
        if (allPreps.get(id) == null) {
            return Response.status(Response.Status.NOT_FOUND).entity("No prepopulation scheme with id " + id).build();
        }
        // The copy keeps every key of the stored entry that is not overwritten below, and the copy
        // later replaces the old entry in allPreps.
        HashMap prep = new HashMap(allPreps.get(id));
        prep.put("issueType", issueType);
        prep.put("issueTypeId", issueTypeId);
        prep.put("fieldId", fieldId);
        prep.put("fieldName", fieldName);
        prep.put("template", template);

        // At least one project or one category is required. The literal "null" and an empty field
        // count as empty. status(400) replaces the 500 set by serverError().
        if ((projectJson.equals("{}") || projectJson.equals("null") || projectJson.isEmpty())
                && (categoriesUpdJson.equals("[]") || categoriesUpdJson.equals("null") || categoriesUpdJson.isEmpty()))
        {
            return Response.serverError().status(400).entity("A scheme must have at least one project or one category").build();
        }

        HashMap<String, String> projectMap;
        Gson gson = new Gson();
        // Gson parses "null" and "" to null, so they are caught here before containsKey is called.
        if (projectJson.equals("null") || projectJson.isEmpty()) {
            projectMap = new HashMap<>();
        } else {
            // Only the keys of the parsed object are used; values are ignored. For example,
            // {"ABC":"x","XYZ":"y"} asks for projects ABC and XYZ.
            projectMap = gson.fromJson(projectJson, new TypeToken<HashMap<String, String>>(){}.getType());
        }
        List<PrepopulationPrjBean> prepopProjectBeanList = Lists.newArrayList();
        // An "allProjects" key overrides every other key: {"ABC":"x","allProjects":"1"} stores
        // only the single All projects entry, with key "allProjects" and id "0".
        if (projectMap.containsKey("allProjects")) {
            prepopProjectBeanList.add(new PrepopulationPrjBean("All projects", "allProjects", "0"));
        } else {
            for (String projectKey : projectMap.keySet()) {
                // Unknown keys are logged and skipped, so a request whose keys are all unknown
                // still saves a scheme with an empty project list, even though it passed the check
                // above.
                Project project = projectManager.getProjectObjByKey(projectKey);
                if (project != null) {
                    prepopProjectBeanList.add(
                            new PrepopulationPrjBean(
                                    project.getName(),
                                    project.getKey(),
                                    project.getId().toString()
                            )
                    );
                } else {
                    log.warn("JEditor Prepopulation: failed to get a project by key " + projectKey);
                }
            }
        }
        prep.put("projects", prepopProjectBeanList);

        List<String> categoryIdList;

        gson = new Gson();
        if (categoriesUpdJson.equals("null") || categoriesUpdJson.isEmpty()) {
            // An empty or "null" categories field is parsed as "[]", which gives an empty id list.
            categoryIdList = gson.fromJson("[]", new TypeToken<List<String>>() {}.getType());
        } else {
            categoryIdList = gson.fromJson(categoriesUpdJson, new TypeToken<List<String>>() {}.getType());
        }
        List<PrepopulationCategoryBean> prepopCategoryBeanList = Lists.newArrayList();
        for (String categoryId : categoryIdList) {
            // NumberUtils.toLong returns 0 for an id that is not numeric, so for example "abc" is
            // looked up as category 0, and if that lookup returns null it is logged and skipped.
            ProjectCategory projectCategory = projectManager.getProjectCategory(NumberUtils.toLong(categoryId));
            if (projectCategory != null) {
                prepopCategoryBeanList.add(
                        new PrepopulationCategoryBean(
                                projectCategory.getName(),
                                SystemUtils.truncate(projectCategory.getDescription(), 20),
                                projectCategory.getId().toString()
                        )
                );
            } else {
                log.warn("JEditor Prepopulation: failed to get a project category by id " + categoryId);
            }
        }
        prep.put("categories", prepopCategoryBeanList);

        // The whole params map is written back with this entry replaced, and then the property is
        // persisted.
        allPreps.put(id, prep);
        property.setParams(allPreps);
        propertyService.setProperty(property);
        return Response.ok().build();
    }


}
