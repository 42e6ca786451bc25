/*
 * Holds the default JSON configurations for the editor's style, format, font and font-size
 * dropdowns, the key string for each configuration type, and a JSON error message for an unknown
 * type. Each key in ConfigTypes shares its suffix with a default in Defaults (STYLE, FORMAT, FONT,
 * FONT_SIZE). Nothing here parses or checks the JSON, so each literal must be kept valid by hand.
 */
package com.welsarix.jeditor.utils;

public class DropdownsUtils {
    /**
     * Each constant is one JSON document kept in a single Java literal, with inner quotes escaped
     * as \"; an unescaped quote would end the literal or break the JSON.
     */
    public static class Defaults {
        /**
         * A JSON array of entries, each with a display name, an HTML element, and optional styles
         * (CSS property to value) and attributes (HTML attribute to value). Entries that only set
         * attributes, such as the image ones, put their CSS inside an inline style attribute.
         */
        public static final String STYLE = "[{\"name\":\"Info\",\"element\":\"div\",\"styles\":{\"background-color\":\"#E0EFFF\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #9EB6D4\"},\"attributes\":{\"class\":\"jePanel_info\"}},{\"name\":\"Warning\",\"element\":\"div\",\"styles\":{\"background-color\":\"#FFE1E0\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #D4A19E\"},\"attributes\":{\"class\":\"jePanel_warning\"}},{\"name\":\"Idea\",\"element\":\"div\",\"styles\":{\"background-color\":\"#FFFDE0\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #D4D39E\"},\"attributes\":{\"class\":\"jePanel_idea\"}},{\"name\":\"Grey\",\"element\":\"div\",\"styles\":{\"background-color\":\"#ECECEC\",\"padding\":\".5em 1em .5em 1em\",\"border\":\"1px solid #B4B4B4\"},\"attributes\":{\"class\":\"jePanel_grey\"}},{\"name\":\"Dashed\",\"element\":\"div\",\"styles\":{\"padding\":\".5em 1em .5em 1em\",\"border\":\"1px dashed #B4B4B4\"},\"attributes\":{\"class\":\"jePanel_dashed\"}},{\"name\":\"Preformatted\",\"element\":\"pre\",\"styles\":{\"background-color\":\"#F7F7F7\",\"border\":\"1px solid #D7D7D7\",\"padding\":\".5em 1em .5em 1em\"}},{\"name\":\"Marker:Yellow\",\"element\":\"span\",\"styles\":{\"display\":\"inline\",\"background-color\":\"#FFFF8C\",\"width\":\"auto\"}},{\"name\":\"Marker:Green\",\"element\":\"span\",\"styles\":{\"display\":\"inline\",\"background-color\":\"#8CFF8C\",\"width\":\"auto\"}},{\"name\":\"ImageonLeft\",\"element\":\"img\",\"attributes\":{\"style\":\"padding:5px;margin-right:5px\",\"border\":\"2\",\"align\":\"left\"}},{\"name\":\"ImageonRight\",\"element\":\"img\",\"attributes\":{\"style\":\"padding:5px;margin-left:5px\",\"border\":\"2\",\"align\":\"right\"}},{\"name\":\"Clean\",\"element\":\"table\",\"styles\":{\"margin\":\"15px\",\"border-collapse\":\"collapse\",\"width\":\"480px\"},\"attributes\":{\"class\":\"jeClean\",\"cellpadding\":\"9\"}},{\"name\":\"Box\",\"element\":\"table\",\"styles\":{\"margin\":\"15px\",\"border-collapse\":\"collapse\",\"width\":\"480px\"},\"attributes\":{\"class\":\"jeBox\",\"cellpadding\":\"9\"}},{\"name\":\"SquareBulletedList\",\"element\":\"ul\",\"styles\":{\"list-style-type\":\"square\"}}]";
        /**
         * A JSON object keyed by entry id, unlike STYLE's array; each value gives a display name,
         * an element and optional styles, and the id may differ from the shown name, for example
         * "pre" is shown as "Formatted".
         */
        public static final String FORMAT = "{\"Basic\":{\"name\":\"Basic\",\"element\":\"p\"},\"Heading1\":{\"name\":\"Heading 1\",\"element\":\"h1\"},\"Heading2\":{\"name\":\"Heading 2\",\"element\":\"h2\"},\"Heading3\":{\"name\":\"Heading 3\",\"element\":\"h3\"},\"Heading4\":{\"name\":\"Heading 4\",\"element\":\"h4\"},\"Heading5\":{\"name\":\"Heading 5\",\"element\":\"h5\"},\"Heading6\":{\"name\":\"Heading 6\",\"element\":\"h6\"},\"Quote\":{\"name\":\"Quote\",\"element\":\"blockquote\",\"styles\":{\"color\":\"#707070\"}},\"Important\":{\"name\":\"Important\",\"element\":\"i\",\"styles\":{\"color\":\"#4F81BD\",\"font\":\"italic 12pt sans-serif\"}},\"Attention\":{\"name\":\"Attention\",\"element\":\"u\",\"styles\":{\"color\":\"#C0504D\",\"font\":\"small-caps 12pt sans-serif\"}},\"Capital\":{\"name\":\"Capital\",\"element\":\"b\",\"styles\":{\"font-family\":\"sans-serif\",\"text-transform\":\"uppercase\"}},\"pre\":{\"name\":\"Formatted\",\"element\":\"pre\"},\"deleted\":{\"name\":\"Deleted\",\"element\":\"del\"},\"small\":{\"name\":\"Small\",\"element\":\"small\",\"styles\":{\"color\":\"#707070\"}}}";
        /**
         * Maps a shown font name to a CSS font-family list. Each value ends with ';', so any code
         * that joins it into a declaration must not add another.
         */
        public static final String FONT = "{\"Calibri\":\"Calibri, Candara, Segoe, sans-serif;\",\"Arial\":\"Arial, Helvetica, sans-serif;\",\"Comic Sans MS\":\"Comic Sans MS, cursive;\",\"Courier New\":\"Courier New, Courier, monospace;\",\"Georgia\":\"Georgia, serif;\",\"Lucida Sans Unicode\":\"Lucida Sans Unicode, Lucida Grande, sans-serif;\",\"Tahoma\":\"Tahoma, Geneva, sans-serif;\",\"Times New Roman\":\"Times New Roman, Times, serif;\",\"Trebuchet MS\":\"Trebuchet MS, Helvetica, sans-serif;\",\"Verdana\":\"Verdana, Geneva, sans-serif;\"}";
        /**
         * Maps a size label to the same number in points, for example "14" to "14pt"; the keys are
         * strings, so JSON parsers treat them as text, not numbers.
         */
        public static final String FONT_SIZE = "{\"8\":\"8pt\",\"9\":\"9pt\",\"10\":\"10pt\",\"11\":\"11pt\",\"12\":\"12pt\",\"14\":\"14pt\",\"16\":\"16pt\",\"18\":\"18pt\",\"20\":\"20pt\",\"22\":\"22pt\",\"24\":\"24pt\",\"26\":\"26pt\",\"28\":\"28pt\",\"36\":\"36pt\",\"48\":\"48pt\",\"72\":\"72pt\"}";
    }

    public static class Errors {
        /**
         * The type is concatenated as given into a JSON string value: "COLOR" yields
         * {"error":"Unknown dropdown config type [COLOR]."}.
         */
        public static String getUnknownTypeErrorMessage(String type) {
            return "{\"error\":\"Unknown dropdown config type [" + type + "].\"}";
        }
    }

    public static class ConfigTypes {
        /**
         * Every type key is this prefix plus the matching Defaults name, for example STYLE becomes
         * "DROPDOWN_CONFIG_STYLE"; changing the prefix changes all four keys.
         */
        public static final String PREFIX = "DROPDOWN_CONFIG_";
        public static final String STYLE = PREFIX + "STYLE";
        public static final String FORMAT = PREFIX + "FORMAT";
        public static final String FONT = PREFIX + "FONT";
        public static final String FONT_SIZE = PREFIX + "FONT_SIZE";
    }
}
