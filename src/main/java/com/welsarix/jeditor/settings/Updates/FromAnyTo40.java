/*
 * Blanks the "name" field of each project entry already stored in JEDITOR_PROJECTS_ACTIVE and
 * saves the setting. Unlike the version-39 step, it keeps the stored set of projects and the
 * value, and does nothing when the setting is absent.
 */
package com.welsarix.jeditor.settings.Updates;

import com.google.gson.internal.LinkedTreeMap;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.util.HashMap;

public class FromAnyTo40 implements SomeUpdate {

    PropertyService propertyService;

    FromAnyTo40(PropertyService propertyService) {
        this.propertyService = propertyService;
    }
    //clear the name of every stored active project
    @Override
    public boolean run() {
        JEditorProperty property = propertyService.getProperty("JEDITOR_PROJECTS_ACTIVE");
        if (property != null) {
            HashMap<String, LinkedTreeMap<String, String>> storedProjects = property.getParams();
            for (String key : storedProjects.keySet()) {
                LinkedTreeMap<String,String> param = storedProjects.get(key);
                // Entries are edited in place, so the setParams call below passes back the same
                // map that was read.
                param.put("name", "");
            }
            property.setParams(storedProjects);
            propertyService.setProperty(property);
        }
        return true;
    }
}
