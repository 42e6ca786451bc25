/*
 * Converts each entry in the JEDITOR_PREPOPULATION params from an older "project" map keyed by
 * project key to a "projects" list of beans holding project name, key and id. Keys are resolved
 * through Jira's ProjectManager, and keys with no matching project are dropped. Entries that
 * already carry a "projects" list are left alone, and the whole params map is saved back
 * afterwards.
 */
package com.welsarix.jeditor.settings.Updates;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.google.common.collect.Lists;
import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.rests.PrepopulationPrjBean;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.util.HashMap;
import java.util.List;

public class FromAnyTo33 implements SomeUpdate {

    PropertyService propertyService;
    private final ProjectManager projectManager;

    FromAnyTo33(PropertyService propertyService) {
        this.propertyService = propertyService;
        // Obtained from Jira's static ComponentAccessor, so this step needs a running Jira
        // context.
        projectManager = ComponentAccessor.getProjectManager();
    }

    @Override
    public boolean run() {
        JEditorProperty property = propertyService.
                getProperty("JEDITOR_PREPOPULATION");
        HashMap<String, LinkedTreeMap> preps = property.getParams();
        for (String prepKey : preps.keySet()) {
            LinkedTreeMap prep = preps.get(prepKey);
            List<PrepopulationPrjBean> prjs = (List) prep.get("projects");
            if (prjs == null) {
                // The old "project" map is copied for iteration and stays in the entry next to the
                // new "projects" list.
                HashMap<String, Object> oldPrjs = new HashMap<>(
                        (LinkedTreeMap) prep.get("project"));
                prjs = Lists.newArrayList();
                for (String prjKey : oldPrjs.keySet()) {
                    Project jiraPrj = projectManager.getProjectObjByKey(prjKey);
                    if (jiraPrj != null) {
                        prjs.add(new PrepopulationPrjBean(jiraPrj.getName(),
                                jiraPrj.getKey(), jiraPrj.getId().toString()));
                    }
                }
                prep.put("projects", prjs);
            }
        }
        property.setParams(preps);
        propertyService.setProperty(property);
        return true;
    }
}
