/*
 * Adds JEDITOR_TOOLBAR_MATHJAX to the main and mini toolbar order lists where those order
 * properties exist and the button is missing. The button goes just before JEDITOR_TOOLBAR_MENTION,
 * or last when that entry is absent. The two blocks differ only in the property key, and each
 * saves its property only when it changed, so a second run leaves both lists untouched.
 */
package com.welsarix.jeditor.settings.Updates;

import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.util.List;

public class FromAnyTo30 implements SomeUpdate {
    PropertyService propertyService;

    FromAnyTo30(PropertyService propertyService) {
        this.propertyService = propertyService;
    }

    @Override
    public boolean run() {
        if (propertyService.getProperty("JEDITOR_TOOLBAR_ORDER") != null) {
            JEditorProperty toolbarOrder = propertyService.getProperty("JEDITOR_TOOLBAR_ORDER");
            // The list taken from params is edited in place, and the put below stores that same
            // list again before the property is saved.
            List<String> order = (List) toolbarOrder.getParams().get("order");
            if (!order.contains("JEDITOR_TOOLBAR_MATHJAX")) { //Check if Mathjax button exists in toolbar settings
                int index = order.indexOf("JEDITOR_TOOLBAR_MENTION");
                // Example: [A, MENTION, B] becomes [A, MATHJAX, MENTION, B].
                // A list without MENTION gets it at the end.
                order.add(index < 0 ? order.size() : index, "JEDITOR_TOOLBAR_MATHJAX");
                toolbarOrder.getParams().put("order", order);
                propertyService.setProperty(toolbarOrder);
            }
        }
        // The mini toolbar order is checked and saved independently, so either list can be updated
        // without the other.
        if (propertyService.getProperty("JEDITOR_TOOLBAR_MINI_ORDER") != null) {
            JEditorProperty toolbarOrder = propertyService.getProperty("JEDITOR_TOOLBAR_MINI_ORDER");
            List<String> order = (List) toolbarOrder.getParams().get("order");
            if (!order.contains("JEDITOR_TOOLBAR_MATHJAX")) { //Check if Mathjax button exists in mini toolbar settings
                int index = order.indexOf("JEDITOR_TOOLBAR_MENTION");
                order.add(index < 0 ? order.size() : index, "JEDITOR_TOOLBAR_MATHJAX");
                toolbarOrder.getParams().put("order", order);
                propertyService.setProperty(toolbarOrder);
            }
        }
        return true;
    }
}
