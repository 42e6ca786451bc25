/*
 * Loads the i18n/messages bundle once at class initialisation and looks up localized text by key.
 */
package com.welsarix.jeditor.resource;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class PRBundle {

    private static PropertyResourceBundle configBundle = (PropertyResourceBundle)ResourceBundle.getBundle("i18n/messages");

    public static String getText(String key) {
        return configBundle.getString(key);
    }
}
