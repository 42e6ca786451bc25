/*
 * Removes the JEDITOR_SCAYT_LANG, JEDITOR_FONT and JEDITOR_FONT_SIZE settings from the property
 * service, each only when a lookup finds it, and always reports success.
 */
package com.welsarix.jeditor.settings.Updates;

import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

public class FromAnyTo25 implements SomeUpdate {

    PropertyService propertyService;

    FromAnyTo25(PropertyService propertyService) {
        this.propertyService = propertyService;
    }

    @Override
    public boolean run() {
        JEditorProperty scayt_lang = propertyService.getProperty("JEDITOR_SCAYT_LANG");
        // Each remove is guarded by its lookup, so keys that are absent trigger no remove call and
        // running the step again does nothing.
        if (scayt_lang != null) {
            propertyService.removeProperty("JEDITOR_SCAYT_LANG");
        }
        JEditorProperty font = propertyService.getProperty("JEDITOR_FONT");
        if (font != null) {
            propertyService.removeProperty("JEDITOR_FONT");
        }
        JEditorProperty font_size = propertyService.getProperty("JEDITOR_FONT_SIZE");
        if (font_size != null) {
            propertyService.removeProperty("JEDITOR_FONT_SIZE");
        }

        return true;
    }
}
