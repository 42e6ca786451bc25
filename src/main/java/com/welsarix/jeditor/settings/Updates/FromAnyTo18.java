/*
 * Rebuilds JEDITOR_CUSTOM_STYLES from the default value supplied by DefaultValuesStore while
 * keeping the user's entries. A blank or null current value, or one not wrapped in square
 * brackets, is replaced by the default outright. A bracketed value has its brackets stripped and
 * its contents spliced into the default list. The result is always written back through the
 * property service, whichever branch is taken.
 */
package com.welsarix.jeditor.settings.Updates;

import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.settings.PropertyStores.DefaultValuesStore;
import com.welsarix.jeditor.settings.PropertyStores.JEditorConfig;

public class FromAnyTo18 implements SomeUpdate {

    PropertyService propertyService;
    /**
     * Source of the default custom-styles value; each instance creates its own store in the
     * constructor.
     */
    private JEditorConfig defaultValues;

    FromAnyTo18(PropertyService propertyService) {
        this.propertyService = propertyService;
        defaultValues = new DefaultValuesStore();
    }

    @Override
    public boolean run() {
        JEditorProperty property = propertyService.getProperty("JEDITOR_CUSTOM_STYLES");
        JEditorProperty defProperty = defaultValues.load("JEDITOR_CUSTOM_STYLES");

        String defValue = defProperty.getValue();
        String curValue = property.getValue();
        // Null is turned into an empty string so the single blank check below covers both cases
        // and later charAt calls never see null.
        if (curValue != null) {
            curValue = curValue.trim();
        }
        else {
            curValue = "";
        }
        String newValue;
        if (curValue.equalsIgnoreCase("")) {
             newValue = defValue;
        }
        else if (curValue.charAt(0) == '['
                && curValue.charAt(curValue.length()-1) == ']') {
            // Deleting the first and then the last character strips the outer brackets, so "[{x}]"
            // becomes "{x}".
            StringBuilder curValBuilder = new StringBuilder(curValue);
            curValBuilder = curValBuilder.deleteCharAt(0);
            curValBuilder = curValBuilder.deleteCharAt(curValBuilder.length()-1);
            // The bracketed list is spliced into the default just after its last '}'. Example:
            // default "[{a}]" gives index 4, and current "[{x}]" yields "[{a},{x}]". An empty
            // list adds nothing.
            int insertIndex = defValue.lastIndexOf("}") + 1;
            StringBuilder newValBuilder = new StringBuilder(defValue);
            if (curValBuilder.toString().trim().length() > 0) {
                newValBuilder.insert(insertIndex,"," + curValBuilder);
            }
            newValue = newValBuilder.toString();
        }
        else {
            // A non-empty value that is not a bracketed list, such as "{x}", is dropped and the
            // default is stored instead.
            newValue = defValue;
        }

        property.setValue(newValue);
        propertyService.setProperty(property);

        return true;
    }
}
