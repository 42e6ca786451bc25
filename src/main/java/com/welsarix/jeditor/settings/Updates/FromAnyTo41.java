/*
 * Sets the params of JEDITOR_USE_ATTACH_LINK to a fixed map of three labeled choices mapped to the
 * codes "1", "2" and "3", and saves it only when the setting exists.
 */
package com.welsarix.jeditor.settings.Updates;

import com.google.common.collect.Maps;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.util.HashMap;

public class FromAnyTo41 implements SomeUpdate {

    PropertyService propertyService;

    FromAnyTo41(PropertyService propertyService) {
        this.propertyService = propertyService;
    }

    @Override
    public boolean run() {
        JEditorProperty property = propertyService.getProperty("JEDITOR_USE_ATTACH_LINK");

        // The map is built even when the property is missing, and any params stored before are
        // replaced rather than merged.
        HashMap<String, Object> params = Maps.newHashMap();
        params.put("Native links", "1");
        params.put("JEditor links", "2");
        params.put("Native Links (compatibility mode)", "3");

        if (property != null) {
            property.setParams(params);
            propertyService.setProperty(property);
        }

        return true;
    }
}
