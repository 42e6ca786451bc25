/*
 * Backs the admin page for prepopulation schemes, called bunches. Each bunch ties projects or
 * categories to a field, an issue type and a template. Bunches are stored as entries in the params
 * map of the JEDITOR_PREPOPULATION property, keyed by a generated id. The
 * JEDITOR_PREPOPULATION_ORDER property keeps those ids in a list under "order". doAddBunch and
 * doDeleteBunch change both properties, saving the bunches first and the order second. getPrep and
 * getPrepOrder read them back for the page. The other getters fill the page's selectors from
 * Jira's projects, categories, issue types and fields, mostly through PrepData.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.prepopulation.PrepData;
import com.welsarix.jeditor.rests.PrepopulationBean;
import com.welsarix.jeditor.rests.PrepopulationCategoryBean;
import com.welsarix.jeditor.rests.PrepopulationPrjBean;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.ActionsParamUtils;
import com.welsarix.jeditor.utils.SystemUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import webwork.action.ActionContext;

/**
 * <p>
 * Backend for JEditor's prepopulation
 * </p>
 */
@SupportedMethods({RequestMethod.GET, RequestMethod.POST, RequestMethod.DELETE})
@AdminOnly
public class PrepopulationAction extends AdminBaseAction {

    // Set from the Origin singleton in the constructor, not injected. In this class it hides the
    // inherited propertyService field that the other admin actions use.
    protected final PropertyService propertyService;
    ///////////// INJECTED COMPONENTS ///////////////////////////////////////////////////////
    private final ProjectManager projectManager;
    private final CustomFieldManager customFieldManager;
    private final ConstantsManager constantsManager;
    // Provides the sorted project, issue type, field and template maps used by the page's
    // selectors.
    private final PrepData prepData;

    ///// LOGGER ////////////////////////////////////////////////////////////////////////////
    private final static Logger log = LoggerFactory.getLogger(PrepopulationAction.class);

    ///// CONSTRUCTOR ///////////////////////////////////////////////////////////////////////
    @Inject
    public PrepopulationAction(PrepData prepData, ProjectManager projectManager, CustomFieldManager customFieldManager,
                               ConstantsManager constantsManager) {
        this.projectManager = projectManager;
        this.propertyService = Origin.getInstance().getPropertyService();
        this.customFieldManager = customFieldManager;
        this.constantsManager = constantsManager;
        this.prepData = prepData;
    }

    ///// DO DEFAULT ////////////////////////////////////////////////////////////////////////
    @Override
    public String doDefault() {

        return "success";
    }

    /**
     * Method saves a prepopulation bunch in JSON. It is added to the JEDITOR_PREPOPULATION property.
     * It is necessary to use getSingleParam and getMultiParam to acquire all parameters from request.
     *
     * @return - "success"
     */
    @SuppressWarnings("unchecked")
    @RequiresXsrfCheck
    public String doAddBunch() {

        Map<String, String[]> actionParams = ActionContext.getParameters();

        // The params of this property are the bunch store itself, a map from bunch id to that
        // bunch's fields. The cast is unchecked.
        JEditorProperty property = propertyService.getProperty("JEDITOR_PREPOPULATION");
        HashMap<String, HashMap<String, Object>> bunches = (HashMap<String, HashMap<String, Object>>) property.getParams();

        List<String> projectKeyList = ActionsParamUtils.getMultiParam(actionParams, "project");
        List<String> categoryIdList = ActionsParamUtils.getMultiParam(actionParams, "category");

        // A request is rejected only when both lists are null or empty. The error message is
        // added, but "success" is still returned, so the same page shows the message.
        if ((projectKeyList == null || projectKeyList.size() < 1) && (categoryIdList == null || categoryIdList.size() < 1)) {
            addErrorMessage("A scheme must have at least one project or one category");
            return "success";
        }

        // Parse requested projects
        List<PrepopulationPrjBean> prepopProjectBeanList = Lists.newArrayList();
        if (projectKeyList != null && projectKeyList.size() > 0) {
            // "allProjects" wins over any other key in the request. For example, ["allProjects",
            // "ABC"] stores just one bean: name "All projects", key "allProjects", id "0".
            if (projectKeyList.contains("allProjects")) {
                prepopProjectBeanList.add(new PrepopulationPrjBean("All projects", "allProjects", "0"));
            } else {
                for (String projectKey : projectKeyList) {
                    // A key that does not resolve is logged and skipped, and the request goes on.
                    // The check above ran on the raw list, so the bean list can still end up
                    // empty.
                    Project project = projectManager.getProjectObjByKey(projectKey);
                    if (project != null) {
                        prepopProjectBeanList.add(new PrepopulationPrjBean(
                                project.getName(),
                                project.getKey(),
                                project.getId().toString()
                        ));
                    } else {
                        log.warn("JEditor Prepopulation: failed to get a project by key " + projectKey);
                    }
                }
            }
        }

        // Parse requested categories
        List<PrepopulationCategoryBean> prepopCategoryBeanList = Lists.newArrayList();
        if (categoryIdList != null && categoryIdList.size() > 0) {
            for (String categoryId : categoryIdList) {
                // NumberUtils.toLong gives 0 for a null or non-numeric id. For example, "abc"
                // becomes 0 and is looked up like any other id; a miss is only logged.
                ProjectCategory category = projectManager.getProjectCategory(NumberUtils.toLong(categoryId));
                if (category != null) {
                    prepopCategoryBeanList.add(new PrepopulationCategoryBean(
                            category.getName(),
                            SystemUtils.truncate(category.getDescription(), 20),
                            category.getId().toString()
                    ));
                } else {
                    log.warn("JEditor Prepopulation: failed to get a project category by id " + categoryId);
                }
            }
        }

        String fieldId = ActionsParamUtils.getSingleParam(actionParams, "field");

        final String fieldName;
        // "environment" and "description" are system fields with fixed names; any other value,
        // a missing one included, is treated as a custom field id and must name a custom field.
        switch (Strings.nullToEmpty(fieldId)) {
            case "environment":
                fieldName = "Environment";
                break;
            case "description":
                fieldName = "Description";
                break;
            default:
                CustomField customField = customFieldManager.getCustomFieldObject(fieldId);
                if (customField == null) {
                    addErrorMessage("A scheme must have a field");
                    return "success";
                }
                fieldName = customField.getName();
                break;
        }

        String issueTypeId = ActionsParamUtils.getSingleParam(actionParams, "issueType");
        // The issue type is looked up twice. This null check is what keeps the getName call below
        // from running on a missing type.
        if (constantsManager.getIssueType(issueTypeId) == null) {
            addErrorMessage("A scheme must have an issue type");
            return "success";
        }
        String issueType = constantsManager.getIssueType(issueTypeId).getName();
        String template = ActionsParamUtils.getSingleParam(actionParams, "template");

        // The template is validated last, after the field and issue type lookups.
        if (!checkNewBunch(template)) {
            return "success";
        }

        // Display names for projects, categories, field and issue type are copied into the bean
        // now. A later rename in Jira does not change what was stored.
        PrepopulationBean prepopulationBean = new PrepopulationBean()
                .setProjects(prepopProjectBeanList) // List<PrepopulationPrjBean>
                .setCategories(prepopCategoryBeanList) // List<PrepopulationCategoryBean>
                .setFieldId(fieldId)
                .setFieldName(fieldName)
                .setIssueType(issueType)
                .setIssueTypeId(issueTypeId)
                .setTemplate(template)
                .setId(SystemUtils.getRandomString(10));

        // The new bunch is put into the map read from the property, and then the whole property is
        // saved.
        bunches.put(prepopulationBean.getId(), prepopulationBean.asMap());
        propertyService.setProperty(property);

        JEditorProperty property_order = propertyService.getProperty("JEDITOR_PREPOPULATION_ORDER");
        HashMap<String, Object> params = property_order.getParams();

        List<String> order = (List<String>) params.get("order");
        // The new id is appended to the list read from the order property's params, and then that
        // property is saved. This way the order ends with the newest bunch.
        order.add(prepopulationBean.getId());

        propertyService.setProperty(property_order);

        return "success";
    }

    /**
     * Method deletes a prepopulation bunch from JSON. It is removed from the JEDITOR_PREPOPULATION property.
     *
     * @return - "success"
     */
    @SuppressWarnings("unchecked")
    @RequiresXsrfCheck
    public String doDeleteBunch() {

        Map<String, String[]> actionParams = ActionContext.getParameters();
        // The "id" request parameter is used both as the bunch map key and as the order list
        // entry.
        String key = ActionsParamUtils.getSingleParam(actionParams, "id");

        JEditorProperty property = propertyService.getProperty("JEDITOR_PREPOPULATION");
        HashMap<?, ?> bunches = property.getParams();
        // HashMap.remove does nothing for an unknown key, but the property is still saved again
        // either way.
        bunches.remove(key);

        propertyService.setProperty(property);

        JEditorProperty property_order = propertyService.getProperty("JEDITOR_PREPOPULATION_ORDER");
        HashMap<String, Object> params = property_order.getParams();
        List<String> order = (List<String>) params.get("order");
        // List.remove(Object) removes only the first matching id and leaves the list unchanged if
        // the id is absent.
        order.remove(key);

        propertyService.setProperty(property_order);

        return "success";
    }

    public HashMap<String, HashMap<String, String>> getPrep() {

        JEditorProperty property = propertyService.getProperty("JEDITOR_PREPOPULATION");
        // Returns the stored bunch map under an unchecked cast. The page reads it together with
        // getPrepOrder to list bunches in saved order.
        return (HashMap<String, HashMap<String, String>>) property.getParams();
    }

    public List<String> getPrepOrder() {
        JEditorProperty orderProperty = propertyService.getProperty("JEDITOR_PREPOPULATION_ORDER");
        return (List<String>) orderProperty.getParams().get("order");
    }

    // Builds a map from project name to project key out of stored project entries read as
    // LinkedTreeMap. It returns an empty TreeMap when the list is null.
    public TreeMap<String, String> decodeProjects(List<LinkedTreeMap> projects) {

        if (projects == null)
            return new TreeMap<>();

        @SuppressWarnings("unchecked")
        HashMap<String, String> projectKeysByName = new HashMap<>();

        // Each entry is read by its "projectName" and "projectKey" keys. If two entries share a
        // name, the later one's key replaces the earlier one.
        for (LinkedTreeMap project : projects) {
            projectKeysByName.put(
                    (String) project.get("projectName"),
                    (String) project.get("projectKey")
            );
        }
        // The result is whatever prepData.sortByValue returns for a fresh copy of the name-to-key
        // map.
        return prepData.sortByValue(new HashMap<>(projectKeysByName));
    }

    // Maps category name to category id. Because it is a TreeMap, the selector lists categories in
    // name order.
    public TreeMap<String, String> getCategories() {
        Collection<ProjectCategory> categories = this.projectManager.getAllProjectCategories();
        TreeMap<String, String> ctgsHash = new TreeMap<>();
        for (ProjectCategory category : categories) {
            // A category with a null or empty name gets a synthetic key. For example, an unnamed
            // category with id 10100 becomes "Category 10100" -> "10100". Two categories with the
            // same name keep only the last one.
            if (Strings.isNullOrEmpty(category.getName()))
                ctgsHash.put("Category " + category.getId().toString(), category.getId().toString());
            else
                ctgsHash.put(category.getName(), category.getId().toString());
        }
        return ctgsHash;
    }

    // Delegates to PrepData; the same applies to issue types and fields below.
    public TreeMap<String, String> getProjects() {
        return prepData.getProjectsSortedByName();
    }

    public TreeMap<String, String> getAllIssueTypes() {
        return prepData.getAllIssueTypesSortedByName();
    }

    // Returns HTML for the bunch list: a red "EMPTY" marker when no template id is set, and a red
    // "TEMPLATE WAS REMOVED" marker when the property no longer exists. Otherwise it returns the
    // label, passed through decode.
    public String getTemplateName(String tempID) {
        if (Strings.isNullOrEmpty(tempID))
            return "<font color='red'>EMPTY</font>";
        JEditorProperty property = this.propertyService.getProperty(tempID);
        if (property == null)
            return "<font color='red'>TEMPLATE WAS REMOVED</font>";
        else
            return decode(property.getLabel());
    }

    public TreeMap<String, String> getFields() {
        return prepData.getFieldsSortedByName();
    }

    public TreeMap<String, String> getTemplates() {
        // Reads every property of type "template" and lets PrepData turn the list into the map the
        // template selector uses.
        List<JEditorProperty> templates = this.propertyService.getPropertiesByType("template");
        return prepData.getTemplates(templates);
    }

    // Checked only after the field and issue type lookups have passed. It adds an error message
    // and returns false when the template id is null or empty.
    private boolean checkNewBunch(String template) {
        boolean noError = true;
        if (Strings.isNullOrEmpty(template)) {
            addErrorMessage("error_requared_template");
            noError = false;
        }
        return noError;
    }
}
