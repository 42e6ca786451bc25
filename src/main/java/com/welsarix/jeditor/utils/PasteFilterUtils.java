/*
 * Holds the settings key and the default JSON for the paste filter.
 */
package com.welsarix.jeditor.utils;

public class PasteFilterUtils
{
    public static class ConfigTypes
    {
        public final static String PASTE_FILTER_JSON    = "PASTE_FILTER_JSON";
    }

	public static class Defaults
    {
		/**
		 * Maps a tag name, or "*" for every tag, to CSS property names, or "*", each with a list
		 * of values, a single value or "*"; e.g. "p" allows only "margin-top": "10px".
		 */
		public final static String PASTE_FILTER_DEFAULT_JSON = "{\"*\": {\"background-color\": [\"rgb(255, 255, 255)\",\"white\"],\"background\": [\"white\"],\"color\": [\"JIRA_DEFAULT\"],\"font-family\": [\"JIRA_DEFAULT\"],\"font-size\": [\"JIRA_DEFAULT\"],\"font-weight\": [\"400\"],\"text-transform\": [\"none\"],\"*\": [\"normal\",\"initial\",\"inherit\",\"unset\",\"0px\"],\"letter-spacing\": \"*\",\"line-height\": \"*\",\"outline\": \"*\",\"orphans\": \"*\",\"widows\": \"*\"},\"p\": {\"margin-top\": \"10px\"},\"span\": {\"display\": \"inline\",\"font-family\": \"*\",\"float\": \"*\",\"text-align\": \"*\"},\"blockquote\": {\"border\": \"currentcolor\"},\"ul\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"ol\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"a\": {\"text-decoration\": [\"underline\",\"none\"],\"cursor\": \"*\"},\"br\": {\"*\": \"*\"}}";
    }
}
