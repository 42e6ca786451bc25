/*
 * Resets JEDITOR_PROJECTS_ACTIVE when it exists, clearing its value and replacing its params with
 * the map from ProjectsUtils.getAllProjects, then saves it. When the setting is absent, nothing is
 * written.
 */
package com.welsarix.jeditor.settings.Updates;

import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.ProjectsUtils;

import java.util.HashMap;

public class FromAnyTo39 implements SomeUpdate {

    PropertyService propertyService;

    FromAnyTo39(PropertyService propertyService) {
        this.propertyService = propertyService;
    }
    //reset active projects to all projects, each with an empty name
    @Override
    public boolean run() {
        JEditorProperty property = propertyService.getProperty("JEDITOR_PROJECTS_ACTIVE");
        if (property != null) {
            property.setValue("");
            HashMap<String, LinkedTreeMap<String, String>> jiraProjects = ProjectsUtils.getAllProjects();
            for (String key : jiraProjects.keySet()) {
                LinkedTreeMap<String,String> param = jiraProjects.get(key);
                param.put("name", "");
            }
            // The fresh project map replaces whatever params were stored before, so earlier
            // per-project entries do not survive this step.
            property.setParams(jiraProjects);
            propertyService.setProperty(property);
        }
        return true;
    }
}
