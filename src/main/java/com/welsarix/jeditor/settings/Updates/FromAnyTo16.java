/*
 * Rewrites the stored JEDITOR_HIGHLIGHT_LANGUAGE value into a "brush: <value>" form when it holds
 * no colon, and saves it back through the property service; a value that already contains a colon
 * is left as it is and nothing is written.
 */
package com.welsarix.jeditor.settings.Updates;

import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

public class FromAnyTo16 implements SomeUpdate {

    PropertyService propertyService;

    FromAnyTo16(PropertyService propertyService) {
        this.propertyService = propertyService;
    }

    @Override
    public boolean run() {
        JEditorProperty property = propertyService.getProperty("JEDITOR_HIGHLIGHT_LANGUAGE");
        String val = property.getValue();
        //Check if value in new format
        if (!val.contains(":")) {
            // Example: "java" becomes "brush: java", while "brush: java" has a colon and skips
            // this branch, so a second run changes nothing.
            val = "brush: " + val;
            property.setValue(val);
            propertyService.setProperty(property);
        }

        return true;
    }
}
