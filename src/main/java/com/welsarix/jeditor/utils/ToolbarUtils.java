/*
 * Constants for the editor toolbar: the button names it knows, the names and config keys of the
 * two built-in toolbars, and their default button lists as JSON array strings.
 */
package com.welsarix.jeditor.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ToolbarUtils {

    public static class Buttons {
        /**
         * Fixed-size list.
         */
        public static final List<String> ALL = Arrays.asList(
                "Undo", "Redo", "Restore",
                "NumberedList", "BulletedList", "Outdent", "Indent", "Blockquote",
                "JustifyLeft", "JustifyCenter", "JustifyRight",
                "BidiLtr", "BidiRtl", "Find", "Code", "Maximize",
                "Source", "Form", "Checkbox", "Radio", "TextField", "Textarea",
                "Select", "Button",
                "RemoveFormat", "Bold", "Underline", "Italic", "Strike", "Subscript",
                "Superscript", "TextColor", "BGColor",
                "Styles", "Format", "Font", "FontSize", "Templates",
                "Smiley", "SpecialChar", "Link", "UploadFile", "Image", "Table", "Anchor", "HorizontalRule",
                "Mention", "Mathjax", "HandyTabs",
                "About"
        );
        /**
         * Holds the same names as ALL, for membership checks.
         */
        public static final Set<String> SET = new HashSet<>(ALL);
    }

    public static class DefaultToolbarNames {
        public static final String FULL = "Full";
        public static final String MINI = "Mini";
    }

    public static class ConfigTypes {
        /**
         * FULL and MINI are PREFIX followed by the upper-case toolbar name, e.g. "TOOLBAR_" +
         * "FULL".
         */
        public static final String PREFIX = "TOOLBAR_";
        public static final String FULL = "TOOLBAR_FULL";
        public static final String MINI = "TOOLBAR_MINI";
    }

    public static class DefaultToolbarConfigs {
        /**
         * Every name in this list appears in Buttons.ALL.
         */
        public static final String MINI = "[\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"RemoveFormat\",\"Bold\",\"Italic\"," +
                "\"Underline\",\"TextColor\",\"BGColor\",\"Format\",\"Image\",\"Link\",\"Table\",\"Templates\",\"Code\",\"Maximize\"]";

        /**
         * Every entry except "/" appears in Buttons.ALL, so a check against Buttons.SET would not
         * accept "/".
         */
        public static final String FULL = "[\"Undo\",\"Redo\",\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"Blockquote\"," +
                "\"JustifyLeft\",\"JustifyCenter\",\"JustifyRight\",\"Find\",\"Code\",\"Maximize\",\"Source\",\"/\",\"RemoveFormat\",\"Bold\"," +
                "\"Underline\",\"Italic\",\"TextColor\",\"BGColor\",\"Styles\",\"Format\",\"Templates\",\"Link\",\"Image\",\"Table\"]";
    }

}
