/*
 * Brings toolbar and template settings into a form with explicit order properties. If no toolbar
 * order property exists, each toolbar property's params are replaced by its defaults with only the
 * stored activeInMini flag carried over, and the edited list is imported back. If no template
 * order property exists, one is created listing template names ascending by their numeric "sorted"
 * param. Each of the two steps runs only while its own order property is missing.
 */
package com.welsarix.jeditor.settings.Updates;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.settings.PropertyStores.DefaultValuesStore;
import com.welsarix.jeditor.settings.PropertyStores.JEditorConfig;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class FromAnyTo28 implements SomeUpdate {

    PropertyService propertyService;
    private JEditorConfig defaultValues;

    FromAnyTo28(PropertyService propertyService) {
        this.propertyService = propertyService;
        defaultValues = new DefaultValuesStore();
    }

    @Override
    public boolean run() {
        //init active_in_mini for previous toolbar settings for not breaking user settings
        if (propertyService.getProperty("JEDITOR_TOOLBAR_ORDER") == null) {
            List<JEditorProperty> toolbar = propertyService.getPropertiesByType("toolbar");
            for (JEditorProperty prop : toolbar) {
                // Taking the default params and copying in only activeInMini means any other
                // customized params of a toolbar button are reset to defaults.
                HashMap params = prop.getParams();
                HashMap defParams = defaultValues.load(prop.getName()).
                        getParams();
                defParams.put("activeInMini", params.get("activeInMini"));
                prop.setParams(defParams);
            }
            propertyService.importSettings(toolbar);
        }

        //check order of templates
        if (propertyService.getProperty("JEDITOR_TEMPLATES_ORDER") == null) {
            List<JEditorProperty> templates = propertyService.getPropertiesByType("template");
            // TreeMap keys sort ascending, so values() yields template names in "sorted" order;
            // two templates with an equal "sorted" value share a key and only the later name is
            // kept.
            TreeMap<Double, String> templateOrder = new TreeMap<>();
            for (JEditorProperty prop : templates) {
                templateOrder.put((Double) prop.getParams().get("sorted"),
                        prop.getName());
            }
            // Absent here, so it is made anew, as the current defaults define it.
            JEditorProperty templateOrderProperty = new JEditorProperty("JEDITOR_TEMPLATES_ORDER", "Templates order", "", "Templates order", null, null, "service");
            List<String> order = Lists.newArrayList();
            order.addAll(templateOrder.values());
            HashMap<String, Object> orderParams = Maps.newHashMap();
            orderParams.put("order", order);
            templateOrderProperty.setParams(orderParams);
            propertyService.setProperty(templateOrderProperty);
        }
        return true;
    }
}
