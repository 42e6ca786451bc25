/*
 * Supplies names and locations for editor resources. The template icon and the CK file provider
 * path are fixed strings. The other three go through getResourceLocation, which ignores both
 * arguments and returns the same constant for every call.
 */
package com.welsarix.jeditor.utils;

public class ResourceUtils {

    public static String getToolbarIconsImage () {
        return getResourceLocation("com.welsarix.jeditor.static", "static/skins/moonocolor/icons.png");
    }

    public static String getTemplatesIconJira () {
        return getResourceLocation("com.welsarix.jeditor.static", "static/plugins/templates/templates/images/template1.gif");
    }

    public static String getTemplatesIcon () {
        return "template1.gif";
    }

    public static String getCkResource (String fileName) {
        return getResourceLocation("com.welsarix.jeditor.ckeditor.static" , fileName);
    }

    public static String getResourceLocation(String moduleName, String resourceName) {
        return "";
    }

    public static String getCKFileProviderParh () {
        return "/plugins/servlet/jeditor_ck_provider.jsp?file=skins/moonocolor/";
    }
}
