package com.welsarix.jeditor.actions;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.templates.TemplateHelper;
import com.welsarix.jeditor.utils.ActionsParamUtils;
import com.welsarix.jeditor.utils.EncodingUtils;
import com.welsarix.jeditor.utils.PropertyUtils;
import com.welsarix.jeditor.utils.ResourceUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import webwork.action.ActionContext;

/**
 * <p>
 * Backend for JEditor templates admin page
 * </p>
 */
@SupportedMethods({RequestMethod.GET, RequestMethod.POST, RequestMethod.DELETE})
@AdminOnly
public class JeditorTemplatesAction extends AdminBaseAction {

    /**
     * Template label, templ description, html body and template's projects
     */
    private String label = "", description = "", html = "";
    private List<String> projects = Lists.newArrayList();

    private final ProjectManager projectManager;
    private final AdvancedManager advancedManager;

    private final static Logger log = LoggerFactory.getLogger(com.welsarix.jeditor.actions.JeditorTemplatesAction.class);

    /**
     * @param projectManager - jira built-in component in order to work with projects
     */
    @Inject
    public JeditorTemplatesAction(ProjectManager projectManager, AdvancedManager advancedManager) {

        this.projectManager = projectManager;
        this.advancedManager = advancedManager;
    }

    /**
     * Just working with doDefault method from AdminBaseAction
     *
     * @return just "success"
     */
    public String doDefault() {
        return "success";
    }

    // Returned exactly as cached under TMPL_SIZE_KB, as a string.
    public String getTemplateMaxSize() {

        return advancedManager.getParamFromCache("TMPL_SIZE_KB");
    }

    /**
     * Help to add new template, according to the values from velocity
     *
     * @return "success" after all
     */
    @SuppressWarnings("unchecked")
    @RequiresXsrfCheck
    public String doAddTemplate() {

        // Request values go into the fields before validation, so a failed check re-renders the
        // form with what the admin typed. clearData runs only after a successful save.
        Map<String, String[]> actionParams = ActionContext.getParameters();
        label = ActionsParamUtils.getSingleParam(actionParams, "template_label");
        description = ActionsParamUtils.getSingleParam(actionParams, "template_description");
        html = ActionsParamUtils.getSingleParam(actionParams, "template_value");
        projects = ActionsParamUtils.getMultiParam(actionParams, "template_projects");

        // These locals shadow the fields. The encoded values are what gets validated and stored,
        // while the raw values stay in the fields for redisplay.
        String label = EncodingUtils.encode(this.label);
        String value = EncodingUtils.encode(this.html);
        String desc = EncodingUtils.encode(this.description);
        List<String> prjs = projects;

        // On a validation error the result is still "success". The error messages and the
        // unchanged fields are what show the failure.
        if (!checkNewTemplate(label, value, desc))
            return "success";

        SecureRandom random = new SecureRandom();
        // Template params hold both icons and the project selection. When no project param was
        // sent, TemplateHelper's "none" object is stored in its place.
        HashMap<String, Object> templ = new HashMap<>();
        templ.put("image", ResourceUtils.getTemplatesIcon());
        templ.put("imageJira", ResourceUtils.getTemplatesIconJira());
        //IF NONE
        templ.put("projects", (prjs == null) ? TemplateHelper.getNoneObject()
                : TemplateHelper.getTemplateDescriptionFromProjectKeysRequest(prjs));

        // The id is the prefix plus 32 random bits in base 32, so the suffix is 1 to 7 characters
        // because leading zeros are dropped (for example, 1023 becomes "vv").
        JEditorProperty jEditorProperty = new JEditorProperty(
                "JEDITOR_TEMPLATES_TEMPLATE_" + new BigInteger(32, random).toString(32), // id
                label,
                value,
                desc,
                null,
                templ,
                "template" // type
        );
        // The template is saved before the order list is updated. If the two ever disagree,
        // getTemplates detects it and rebuilds the order.
        propertyService.setProperty(jEditorProperty);

        // The order list is mutated, put back and saved as part of the whole order property. The
        // new template is appended, so it appears last.
        JEditorProperty orderProperty = propertyService.getProperty("JEDITOR_TEMPLATES_ORDER");
        List<String> order = (List<String>) orderProperty.getParams().get("order");
        order.add(jEditorProperty.getName());
        orderProperty.getParams().put("order", order);
        propertyService.setProperty(orderProperty);

        //Clear everything
        clearData();

        return "success";
    }

    /**
     * Removes a template and its entry in the templates order
     *
     * @return "success"
     */
    @SuppressWarnings("unchecked")
    @RequiresXsrfCheck
    public String doDeleteTemplate() {

        // Deletes the template first, then removes its name from the order. List.remove drops only
        // the first matching entry, and an unknown id leaves the order as it was.
        Map<String, String[]> actionParams = ActionContext.getParameters();
        String key = ActionsParamUtils.getSingleParam(actionParams, "id");
        propertyService.removeProperty(key);
        JEditorProperty orderProperty = propertyService.getProperty("JEDITOR_TEMPLATES_ORDER");
        List<String> order = (List<String>) orderProperty.getParams().get("order");
        order.remove(key);
        orderProperty.getParams().put("order", order);
        propertyService.setProperty(orderProperty);
        return "success";
    }

    // Returns templates in the stored order, skipping order entries with no matching template. If
    // the count differs from the stored templates, the order is rebuilt and the unordered list is
    // returned. For example, order [A,B] with templates A,B,C gives 2 ≠ 3, so the order is
    // rewritten.
    public List<JEditorProperty> getTemplates() {
        JEditorProperty orderProperty = propertyService.getProperty("JEDITOR_TEMPLATES_ORDER");
        List<String> templatesOrder = (List<String>) orderProperty.getParams().get("order");
        List<JEditorProperty> templateProperties = propertyService.getPropertiesByType("template");

        // If everything is okay
        List<JEditorProperty> sortedTemplates = Lists.newArrayList();
        for (String name : templatesOrder) {
            JEditorProperty template = PropertyUtils.getPropertyByName(name, templateProperties);
            if (template != null)
                sortedTemplates.add(template);
        }

        if (sortedTemplates == null || sortedTemplates.size() != templateProperties.size()) {
            fixOrderUpdate();
            return templateProperties;
        }

        return sortedTemplates;
    }

    /**
     * Fix the issues related to the templates order
     */
    @SuppressWarnings("unchecked")
    private void fixOrderUpdate() {
        // Replaces the order with the names in getPropertiesByType order. Any custom arrangement
        // is lost.
        List<JEditorProperty> templateProperties = propertyService.getPropertiesByType("template");
        JEditorProperty orderProperty = propertyService.getProperty("JEDITOR_TEMPLATES_ORDER");
        List<String> order = Lists.newArrayList();
        for (JEditorProperty templateProperty : templateProperties)
            order.add(templateProperty.getName());
        orderProperty.getParams().put("order", order);
        propertyService.setProperty(orderProperty);
    }

    /**
     * Clear all data from all velocity fields
     */
    private void clearData() {

        // Called only after a successful add, so the form comes back empty.
        this.label = "";
        this.description = "";
        this.html = "";
        this.projects = Lists.newArrayList();
    }

    /**
     * Getters below are used by velocity.
     */
    public String getLabel() {

        // Velocity getters never return null. A null or empty field becomes "".
        return Strings.isNullOrEmpty(label) ? "" : label;
    }

    public String getDescription() {

        return Strings.isNullOrEmpty(description) ? "" : description;
    }

    public String getHtml() {

        return Strings.isNullOrEmpty(html) ? "" : html;
    }

    /**
     * Needed to work inside velocity
     * Tells whether a project is among the selected ones
     *
     * @param prj - prj name
     * @return - "SELECTED" if the project is selected, otherwise an empty string
     */
    @SuppressWarnings("static-access")
    public String getIsSelectedProject(String prj) {

        // Checks against the projects from the current request. After a successful add the list is
        // empty, so nothing is marked.
        return ((projects != null && projects.contains(prj)) ? "SELECTED" : "");
    }

    /**
     * @param id id of the template
     * @return Projects info for template, if necessary by key
     */
    public String getProjectsForTemplateFull(String id) {
        return getTemplatesPrg(id);
    }

    /**
     * Method which is executed from Velocity. It is dependent to projectManager
     *
     * @return the list of the projects keys from a getProjectObjects();
     */
    public List<String> getAllProjects() {
        // Project keys in the order ProjectManager returns them.
        List<Project> prjs = projectManager.getProjectObjects();
        return prjs.stream().map(Project::getKey).collect(Collectors.toList());
    }

    /**
     * Turns the template's projects info into a string for the administration page
     *
     * @param id - template id
     * @return - projects info of the template as a string, empty if the template is not found
     */
    private String getTemplatesPrg(String id) {
        JEditorProperty jp = propertyService.getProperty(id);
        // A null id and an unknown id both give "", so the page renders a blank cell instead of
        // failing.
        if (id == null) {
            log.warn("JEditor Template Action: unable to locate a template with id = NULL;");
            return "";
        }
        if (jp == null) {
            log.warn("JEditor Template Action: unable to locate a template with id = {};", id);
            return "";
        }
        // The stored projects value is passed as is (none when the template has no params); its
        // formatting is left to TemplateHelper.
        return TemplateHelper.getStringForAdmin(jp.getParams() == null ? null : jp.getParams().get("projects"));
    }

    /**
     * Make some checks before the creating the template
     *
     * @param label - label of the template
     * @param value - body of the template
     * @param desc  - desc of the template
     * @return - true if it is good
     */
    private boolean checkNewTemplate(String label, String value, String desc) {
        // Every field is checked even after a failure, so the admin sees all missing fields at
        // once.
        boolean noError = true;
        if (label == null || label.isEmpty()) {
            addErrorMessage("Template name is required");
            noError = false;
        }
        if (value == null || value.isEmpty()) {
            addErrorMessage("HTML body is required");
            noError = false;
        }
        if (desc == null || desc.isEmpty()) {
            addErrorMessage("Template description is required");
            noError = false;
        }
        return noError;
    }
}
