/*
 * Reconciles stored per-project activation flags with the projects that ProjectsUtils currently
 * reports, for a GET-only page restricted to system administrators. doDefault rebuilds the stored
 * property from the current project list before the page renders. getAllProjects merges the same
 * property into a fresh project list for display. Both read the property keyed
 * JEDITOR_PROJECTS_ACTIVE through the inherited property service.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.utils.ProjectsUtils;

import java.util.HashMap;

@SupportedMethods({RequestMethod.GET})
@SystemAdminOnly
public class ActiveProjects extends AdminBaseAction {

    public String doDefault() {
        updateActiveProjects();
        return "success";
    }

    // Does nothing when the property is absent. Projects in the current list that have no stored
    // entry keep whatever active entry the list gives them. Stored projects missing from the
    // current list are dropped, because the stored params are replaced wholesale by the current
    // list.
    private void updateActiveProjects() {
        JEditorProperty projectsProperty = propertyService.getProperty("JEDITOR_PROJECTS_ACTIVE");
        if (projectsProperty != null) {
            HashMap<String, LinkedTreeMap<String, String>> storedProjects = projectsProperty.getParams();
            HashMap<String, LinkedTreeMap<String, String>> jiraProjects = ProjectsUtils.getAllProjects();
            for (String key : jiraProjects.keySet()) {
                LinkedTreeMap<String, String> param = jiraProjects.get(key);
                if (storedProjects.containsKey(key)) {
                    // Boolean.valueOf gives true only for a case-insensitive "true", so a stored
                    // "TRUE" is saved back as "true", while a missing or "yes" value becomes
                    // "false".
                    Boolean active = Boolean.valueOf(storedProjects.get(key).get("active"));
                    param.put("active", active.toString());
                }
                param.put("name", "");
            }

            projectsProperty.setParams(jiraProjects);
            propertyService.setPropertySilently(projectsProperty);
        }
    }

    public HashMap<String, LinkedTreeMap<String, String>> getAllProjects() {
        HashMap<String, LinkedTreeMap<String, String>> jiraProjects = ProjectsUtils.getAllProjects();
        JEditorProperty property = propertyService.getProperty("JEDITOR_PROJECTS_ACTIVE");

        HashMap<String, LinkedTreeMap<String, String>> storedProjects = null;
        if (property != null) {
            storedProjects = property.getParams();
        }

        // A missing property and a property whose params are null both fall through to the
        // unmodified project list.
        if (storedProjects == null) { //if NO config data - return default projects
            return jiraProjects;
        } else { //else return stored data with default names for projects
            for (String key : storedProjects.keySet()) { //for each stored project
                //get its default version
                LinkedTreeMap<String, String> jiraPrj = jiraProjects.get(key); //default project's params
                jiraPrj.put("active", storedProjects.get(key).get("active")); //get param from stored project
            }
        }
        return jiraProjects;
    }
}
