/*
 * Defines the editor settings model: the setting key names, a default value for each key,
 * code-to-label maps for three settings, and a test for parameter names from the older JEDITOR_
 * scheme. Keys and Defaults share field names one for one, so a default is found by using the same
 * name in both classes. Several string defaults hold the text of a constant from the option
 * classes; for example, Defaults.FILENAME_FORMAT equals FilenameFormat.TIMESTAMP. Each option
 * method builds a new LinkedHashMap on every call, so insertion order fixes the order of the
 * entries and callers may change the returned map freely.
 */
package com.welsarix.jeditor.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class SettingsUtils {

  public static class Autolink {
    /**
     * The value -1 is used as Defaults.AUTOLINK_TYPE, so a stored value equal to UNSET is the same
     * as the default.
     */
    public final static Long UNSET = -1L;
  }

  public static class QuoteRegexp {
    public final static int MAX_LENGTH = 384;
  }

  public static class FilenameFormat {
    /**
     * Each code's string equals its field name, and these strings are the keys of
     * getFilenameFormats.
     */
    public final static String STATIC = "STATIC";
    public final static String RANDOM = "RANDOM";
    public final static String TIMESTAMP = "TIMESTAMP";
    public final static String ASK = "ASK";

    /**
     * Maps each format code to its label, in the order STATIC, RANDOM, TIMESTAMP, ASK.
     */
    public static LinkedHashMap<String, String> getFilenameFormats() {
      LinkedHashMap<String, String> formats = new LinkedHashMap<>();
      formats.put(STATIC, "Static");
      formats.put(RANDOM, "Random Suffix");
      formats.put(TIMESTAMP, "Timestamp Suffix");
      formats.put(ASK, "Ask User");
      return formats;
    }
  }

  public static class EditorLang {
    public final static String AUTO = "AUTO";

    /**
     * Maps each language code to its label, starting with the two automatic choices AUTO and JIRA
     * and followed by lowercase codes; Defaults.EDITOR_LANG holds the same text as AUTO.
     */
    public static LinkedHashMap<String, String> getLanguages() {
      LinkedHashMap<String, String> languages = new LinkedHashMap<>();
      languages.put(AUTO, "Auto (browser)");
      languages.put("JIRA", "Auto (Jira)");
      languages.put("af", "Afrikaans");
      languages.put("ar", "Arabic");
      languages.put("bg", "Bulgarian");
      languages.put("bn", "Bengali");
      languages.put("bs", "Bosnian");
      languages.put("ca", "Catalan; Valencian");
      languages.put("cs", "Czech");
      languages.put("cy", "Welsh");
      languages.put("da", "Danish");
      languages.put("de", "German");
      languages.put("el", "Greek");
      // Regional variants come right before their base code, for example en-au, en-ca and en-gb
      // before en, and the map returns them in that order.
      languages.put("en-au", "English (Australia)");
      languages.put("en-ca", "English (Canadian)");
      languages.put("en-gb", "English (United Kingdom)");
      languages.put("en", "English");
      languages.put("eo", "Esperanto");
      languages.put("es", "Spanish");
      languages.put("et", "Estonian");
      languages.put("eu", "Basque");
      languages.put("fa", "Persian");
      languages.put("fi", "Finnish");
      languages.put("fo", "Faroese");
      languages.put("fr-ca", "French (Canada)");
      languages.put("fr", "French");
      languages.put("gl", "Galician");
      languages.put("gu", "Gujarati");
      languages.put("he", "Hebrew");
      languages.put("hi", "Hindi");
      languages.put("hr", "Croatian");
      languages.put("hu", "Hungarian");
      languages.put("is", "Icelandic");
      languages.put("it", "Italian");
      languages.put("ja", "Japanese");
      languages.put("ka", "Georgian");
      languages.put("km", "Khmer");
      languages.put("ko", "Korean");
      languages.put("lt", "Lithuanian");
      languages.put("lv", "Latvian");
      languages.put("mn", "Mongolian");
      languages.put("ms", "Malay");
      languages.put("nb", "Norwegian Bokm\u00e5l");
      languages.put("nl", "Dutch");
      languages.put("no", "Norwegian");
      languages.put("pl", "Polish");
      languages.put("pt-br", "Portuguese (Brazil)");
      languages.put("pt", "Portuguese");
      languages.put("ro", "Romanian");
      languages.put("ru", "Russian");
      languages.put("sk", "Slovak");
      languages.put("sl", "Slovene");
      languages.put("sr-latn", "Serbian (Latin)");
      languages.put("sr", "Serbian");
      languages.put("sv", "Swedish");
      languages.put("th", "Thai");
      languages.put("tr", "Turkish");
      languages.put("uk", "Ukrainian");
      languages.put("vi", "Vietnamese");
      languages.put("zh-cn", "Chinese Simplified");
      languages.put("zh", "Chinese Traditional");
      return languages;
    }
  }

  public static class CommentEvent {
    public final static String COMMENTED = "ISSUE_COMMENTED";
    public final static String UPDATED = "ISSUE_UPDATED";

    /**
     * Maps event codes to labels; Defaults.IMPORT_COMMENT_EVENT equals UPDATED, so the default is
     * the second entry.
     */
    public static LinkedHashMap<String, String> getImportCommentEventTypes() {
      LinkedHashMap<String, String> events = new LinkedHashMap<>();
      events.put(COMMENTED, "ISSUE COMMENTED");
      events.put(UPDATED, "ISSUE UPDATED");
      return events;
    }
  }

  /**
   * Each key's string value equals its field name, and Defaults has a field with the same name, so
   * code reading a setting pairs Keys.X with Defaults.X.
   */
  public static class Keys {
    public final static String EDITABLE_WIDTH = "EDITABLE_WIDTH";
    public final static String EDITABLE_HEIGHT = "EDITABLE_HEIGHT";
    public final static String AUTOGROW = "AUTOGROW";
    public final static String AUTOGROW_MAX = "AUTOGROW_MAX";
    public final static String EDITOR_LANG = "EDITOR_LANG";
    public final static String RTL = "RTL";
    public final static String DIR_AUTO = "DIR_AUTO";
    public final static String REDLINE_BTN = "REDLINE_BTN";
    public final static String TOOLBAR_SWITCH_BTN = "TOOLBAR_SWITCH_BTN";
    public final static String WIKI_MODE_BTN = "WIKI_MODE_BTN";
    public final static String LINE_BREAKS = "LINE_BREAKS";
    public final static String SPELLCHECKER = "SPELLCHECKER";
    public final static String RESIZE_TABLE = "RESIZE_TABLE";
    public final static String DROP_PASTED_STYLES = "DROP_PASTED_STYLES";
    public final static String PASTE_TABLE_AS_IMAGE = "PASTE_TABLE_AS_IMAGE";
    public final static String SENSE_INLINE_EDIT = "SENSE_INLINE_EDIT";
    public final static String AUTO_INIT_HTML = "AUTO_INIT_HTML";
    public final static String ALLOW_OUTER_UPDATES = "ALLOW_OUTER_UPDATES";
    public final static String DROP_STYLE_TAGS = "DROP_STYLE_TAGS";
    public final static String REMOVE_QUOTES = "REMOVE_QUOTES";
    public final static String QUOTE_REGEXP = "QUOTE_REGEXP";
    public final static String RENDER_WIKI_AS_TEXT = "RENDER_WIKI_AS_TEXT";
    public final static String LEAN_FORMATTING = "LEAN_FORMATTING";
    public final static String GLOBAL_WIKI_MODE = "GLOBAL_WIKI_MODE";
    public final static String ATTACH_UPLOADS = "ATTACH_UPLOADS";
    public final static String USE_JIRA_LINKS = "USE_JIRA_LINKS";
    public final static String FILENAME_FORMAT = "FILENAME_FORMAT";
    public final static String IMAGE_WIDTH = "IMAGE_WIDTH";
    public final static String IMAGE_SHADOW = "IMAGE_SHADOW";
    public final static String AUTOLINKING = "AUTOLINKING";
    public final static String AUTOLINK_TYPE = "AUTOLINK_TYPE";
    public final static String PREPOPULATE_ALL = "PREPOPULATE_ALL";
    public final static String PREPOPULATE_BLANK = "PREPOPULATE_BLANK";
    public final static String IMPORT_COMMENT_EVENT = "IMPORT_COMMENT_EVENT";
    public final static String FILTER_MENTIONS = "FILTER_MENTIONS";
    public final static String PATH_TO_MATHJAX = "PATH_TO_MATHJAX";
    public final static String DEFAULT_FONT_CSS = "DEFAULT_FONT_CSS";
    public final static String CONFIRM_EXT_LINKS = "CONFIRM_EXT_LINKS";
    /**
     * Holds every key constant of this class, so a membership test separates a known setting name
     * from any other; a new key must be added here too, or the test rejects it.
     */
    public final static Set<String> KEYS = new HashSet<>(Arrays.asList(
      EDITABLE_WIDTH,
      EDITABLE_HEIGHT,
      AUTOGROW,
      AUTOGROW_MAX,
      EDITOR_LANG,
      RTL,
      DIR_AUTO,
      REDLINE_BTN,
      TOOLBAR_SWITCH_BTN,
      WIKI_MODE_BTN,
      LINE_BREAKS,
      SPELLCHECKER,
      RESIZE_TABLE,
      DROP_PASTED_STYLES,
      PASTE_TABLE_AS_IMAGE,
      SENSE_INLINE_EDIT,
      AUTO_INIT_HTML,
      ALLOW_OUTER_UPDATES,
      DROP_STYLE_TAGS,
      REMOVE_QUOTES,
      QUOTE_REGEXP,
      RENDER_WIKI_AS_TEXT,
      LEAN_FORMATTING,
      GLOBAL_WIKI_MODE,
      ATTACH_UPLOADS,
      USE_JIRA_LINKS,
      FILENAME_FORMAT,
      IMAGE_WIDTH,
      IMAGE_SHADOW,
      AUTOLINKING,
      AUTOLINK_TYPE,
      PREPOPULATE_ALL,
      PREPOPULATE_BLANK,
      IMPORT_COMMENT_EVENT,
      FILTER_MENTIONS,
      PATH_TO_MATHJAX,
      DEFAULT_FONT_CSS,
      CONFIRM_EXT_LINKS
    ));
  }

  /**
   * Defaults are typed per setting: int for sizes, boolean for switches, String for codes and free
   * text, and Long for the autolink type.
   */
  public static class Defaults {
    public final static int EDITABLE_WIDTH = 600;
    public final static int EDITABLE_HEIGHT = 200;
    public final static boolean AUTOGROW = false;
    public final static int AUTOGROW_MAX = 900;
    /**
     * Same text as EditorLang.AUTO.
     */
    public final static String EDITOR_LANG = "AUTO";
    public final static boolean RTL = false;
    public final static boolean DIR_AUTO = true;
    public final static boolean REDLINE_BTN = true;
    public final static boolean TOOLBAR_SWITCH_BTN = false;
    public final static boolean WIKI_MODE_BTN = false;
    public final static boolean LINE_BREAKS = false;
    public final static boolean SPELLCHECKER = true;
    public final static boolean RESIZE_TABLE = true;
    public final static boolean DROP_PASTED_STYLES = false;
    public final static boolean PASTE_TABLE_AS_IMAGE = false;
    public final static boolean SENSE_INLINE_EDIT = true;
    public final static boolean AUTO_INIT_HTML = true;
    public final static boolean ALLOW_OUTER_UPDATES = false;
    public final static boolean DROP_STYLE_TAGS = true;
    public final static boolean REMOVE_QUOTES = false;
    /**
     * Null means no pattern by default, and PATH_TO_MATHJAX and DEFAULT_FONT_CSS below are also
     * null, so code reading these three must allow null.
     */
    public final static String QUOTE_REGEXP = null;
    public final static boolean RENDER_WIKI_AS_TEXT = false;
    public final static boolean LEAN_FORMATTING = false;
    public final static boolean GLOBAL_WIKI_MODE = false;
    public final static boolean ATTACH_UPLOADS = true;
    public final static boolean USE_JIRA_LINKS = false;
    /**
     * Same text as FilenameFormat.TIMESTAMP, the third of the four formats.
     */
    public final static String FILENAME_FORMAT = "TIMESTAMP";
    public final static int IMAGE_WIDTH = 0;
    public final static boolean IMAGE_SHADOW = false;
    public final static boolean AUTOLINKING = false;
    /**
     * Boxed Long taken from Autolink.UNSET, so its value is -1.
     */
    public final static Long AUTOLINK_TYPE = Autolink.UNSET;
    public final static boolean PREPOPULATE_ALL = false;
    public final static boolean PREPOPULATE_BLANK = false;
    /**
     * Same text as CommentEvent.UPDATED.
     */
    public final static String IMPORT_COMMENT_EVENT = "ISSUE_UPDATED";
    public final static boolean FILTER_MENTIONS = true;
    public final static String PATH_TO_MATHJAX = null;
    public final static String DEFAULT_FONT_CSS = null;
    public final static boolean CONFIRM_EXT_LINKS = false;
  }

  public static class LegacyParams {
    /**
     * Exact names from the older scheme; names starting with LEGACY_PREFIX are matched by prefix
     * instead and need no entry here.
     */
    public final static Set<String> LEGACY_PARAMS = new HashSet<>(Arrays.asList(
      "JEDITOR_TEXTAREA_HEIGHT",
      "JEDITOR_AUTOGROW",
      "JEDITOR_TEXTAREA_MAXHEIGHT",
      "JEDITOR_LANGUAGE",
      "JEDITOR_RIGHT_LEFT",
      "JEDITOR_RED_LINE",
      "JEDITOR_ENTER_MODE",
      "JEDITOR_ENABLE_NATIVE_SPELL",
      "JEDITOR_TABLE_RESIZE",
      "JEDITOR_ATTACH_IMAGE",
      "JEDITOR_USE_ATTACH_LINK",
      "JEDITOR_AUTOLINKING",
      "JEDITOR_CUT_STYLES",
      "JEDITOR_SWITCH_RENDERER",
      "JEDITOR_SWITCH_MAIL_EVENT",
      "JEDITOR_PREPOPULATION_BLANK",
      "JEDITOR_EXTRA_JSON",
      "JEDITOR_DOM_NAVI",
      "JEDITOR_BASEURL",
      "JEDITOR_CUSTOM_URL",
      "JEDITOR_AUTO_SCAYT",
      "JEDITOR_CUSTOM_STYLES",
      "JEDITOR_XSS_PROTECTION"
    ));

    /**
     * Any name with this prefix counts as legacy whatever follows it, so JEDITOR_TOOLBAR_ on its
     * own also matches.
     */
    public final static String LEGACY_PREFIX = "JEDITOR_TOOLBAR_";

    public static boolean isLegacyParam(String paramName) {
      // True when the name starts with JEDITOR_TOOLBAR_ or is in LEGACY_PARAMS, so
      // JEDITOR_TOOLBAR_BOLD and JEDITOR_AUTOGROW match while JEDITOR_AUTOGROW_MAX does not. No
      // Keys value starts with JEDITOR_, so a current key never counts as legacy; a null name
      // throws.
      return paramName.startsWith(LEGACY_PREFIX) || LEGACY_PARAMS.contains(paramName);
    }
  }

}
