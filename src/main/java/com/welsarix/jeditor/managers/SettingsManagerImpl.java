/*
 * Checks editor settings given as name and string-value pairs, applies them, and reads them back
 * through a cache. validateParameter checks the form of a value for each setting name.
 * setParameter converts the string to the type of the matching SettingsService setter and returns
 * that setter's boolean result. getParameter reads from SettingsCache, but only for names in
 * SettingsUtils.Keys.KEYS. setParameter and restoreDefaultSettings write through the service
 * without touching the cache, so clearing it is a separate call to resetSettingsCache; the boolean
 * conversions in setParameter throw on anything but the exact strings true and false, so values
 * should pass validateParameter first.
 */
package com.welsarix.jeditor.managers;

import com.welsarix.jeditor.ao.configuration.settings.Settings;
import com.welsarix.jeditor.ao.configuration.settings.SettingsService;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.utils.SettingsUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SettingsManagerImpl implements SettingsManager {
    /**
     * Receives every write and the defaults restore; the boolean results of its setters become the
     * return value of setParameter.
     */
    private final SettingsService settingsService;
    /**
     * This class only reads from this cache in getParameter and empties it in resetSettingsCache.
     */
    private final SettingsCache settingsCache;

    public SettingsManagerImpl(SettingsService settingsService, SettingsCache settingsCache) {
        this.settingsService = settingsService;
        this.settingsCache = settingsCache;
    }

    @Override
    public Settings restoreDefaultSettings() {
        // Returns whatever Settings the service produces and leaves settingsCache as it is.
        return settingsService.restoreDefaultSettings();
    }

    @Override
    public void resetSettingsCache() {
        settingsCache.reset();
    }

    @Override
    public boolean validateParameter(String name, String value) {
        // A null name throws NullPointerException from the string switch. A null value gives false
        // in the numeric, FILENAME_FORMAT and IMPORT_COMMENT_EVENT cases and throws in the others,
        // and any name without a case falls through to false.
        switch (name) {
            case "EDITABLE_WIDTH":
            case "EDITABLE_HEIGHT":
            case "AUTOGROW_MAX":
            case "IMAGE_WIDTH":
                // isDigits accepts only a non-empty run of 0-9, so signs, decimals and blanks
                // fail. The length cap allows at most five digits, e.g. "99999" passes and
                // "100000" fails, which keeps the later NumberUtils.toInt within int range.
                return NumberUtils.isDigits(value) && value.length() < 6;
            case "AUTOLINK_TYPE":
                // -1 is the only negative allowed, and other values must be all digits with no
                // length cap. setParameter's NumberUtils.toLong turns a digit string beyond the
                // long range into 0.
                return value.equals("-1") || NumberUtils.isDigits(value);
            case "AUTOGROW":
            case "RTL":
            case "DIR_AUTO":
            case "REDLINE_BTN":
            case "TOOLBAR_SWITCH_BTN":
            case "WIKI_MODE_BTN":
            case "LINE_BREAKS":
            case "SPELLCHECKER":
            case "RESIZE_TABLE":
            case "DROP_PASTED_STYLES":
            case "PASTE_TABLE_AS_IMAGE":
            case "SENSE_INLINE_EDIT":
            case "AUTO_INIT_HTML":
            case "ALLOW_OUTER_UPDATES":
            case "DROP_STYLE_TAGS":
            case "REMOVE_QUOTES":
            case "RENDER_WIKI_AS_TEXT":
            case "LEAN_FORMATTING":
            case "GLOBAL_WIKI_MODE":
            case "ATTACH_UPLOADS":
            case "USE_JIRA_LINKS":
            case "IMAGE_SHADOW":
            case "AUTOLINKING":
            case "PREPOPULATE_ALL":
            case "PREPOPULATE_BLANK":
            case "FILTER_MENTIONS":
            case "CONFIRM_EXT_LINKS":
                // The match is case-sensitive, so "True" and "TRUE" are rejected, the same as the
                // exact strings that BooleanUtils.toBoolean accepts in setParameter.
                return value.equals("true") || value.equals("false");
            case "EDITOR_LANG":
                // Any other text passes, whitespace included, while the literal null in any letter
                // case is refused.
                return !value.isEmpty() && !value.equalsIgnoreCase("null");
            case "FILENAME_FORMAT":
                return "ASK".equals(value) || "STATIC".equals(value) || "TIMESTAMP".equals(value) || "RANDOM".equals(value);
            case "IMPORT_COMMENT_EVENT":
                return "ISSUE_COMMENTED".equals(value) || "ISSUE_UPDATED".equals(value);
            case "QUOTE_REGEXP":
                // An empty value and the text null both pass here, and setParameter stores either
                // as a null regexp, so "" clears the setting; at most 383 characters are allowed.
                return value.length() < 384;
            case "PATH_TO_MATHJAX":
            case "DEFAULT_FONT_CSS":
                // In setParameter these two names follow the same empty-or-null clearing rule as
                // QUOTE_REGEXP, with a limit of 127 characters.
                return value.length() < 128;
        }
        return false;
    }

    @Override
    public boolean validateParameterName(String name) {
        // This check gates getParameter only; validateParameter and setParameter decide by their
        // own switch cases.
        return SettingsUtils.Keys.KEYS.contains(name);
    }

    @Override
    public String getParameter(String name) {
        if (this.validateParameterName(name)) {
            return settingsCache.getCachedConfigByType(name);
        }
        // Unknown names never reach the cache and give an empty string rather than null.
        return "";
    }

    @Override
    public boolean setParameter(String name, String value) {
        // This stays false for any name without a case, so an unknown name is reported as a
        // failure and the service is never called.
        boolean isSuccessful = false;
        switch (name) {
            case "EDITABLE_WIDTH":
                // NumberUtils.toInt gives 0 for text that does not parse, e.g. "abc" or "", so an
                // unvalidated value is written as 0 rather than rejected.
                isSuccessful = settingsService.setEditableWidth(NumberUtils.toInt(value));
                break;
            case "EDITABLE_HEIGHT":
                isSuccessful = settingsService.setEditableHeight(NumberUtils.toInt(value));
                break;
            case "AUTOGROW_MAX":
                isSuccessful = settingsService.setAutogrowMax(NumberUtils.toInt(value));
                break;
            case "IMAGE_WIDTH":
                isSuccessful = settingsService.setImageWidth(NumberUtils.toInt(value));
                break;
            case "AUTOLINK_TYPE":
                isSuccessful = settingsService.setAutolinkType(NumberUtils.toLong(value));
                break;
            case "AUTOGROW":
                // BooleanUtils.toBoolean with explicit true and false strings throws
                // IllegalArgumentException for any other text, e.g. "yes" or "TRUE", and the same
                // holds for every boolean case below.
                isSuccessful = settingsService.setAutogrow(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "RTL":
                isSuccessful = settingsService.setRTL(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "DIR_AUTO":
                isSuccessful = settingsService.setDirAuto(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "REDLINE_BTN":
                isSuccessful = settingsService.setRedline(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "TOOLBAR_SWITCH_BTN":
                isSuccessful = settingsService.setToolbarSwitch(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "WIKI_MODE_BTN":
                isSuccessful = settingsService.setWikiModeBtn(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "LINE_BREAKS":
                isSuccessful = settingsService.setLineBreaks(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "SPELLCHECKER":
                isSuccessful = settingsService.setSpellchecker(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "RESIZE_TABLE":
                isSuccessful = settingsService.setResizeTable(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "DROP_PASTED_STYLES":
                isSuccessful = settingsService.setDropPastedStyles(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "PASTE_TABLE_AS_IMAGE":
                isSuccessful = settingsService.setPasteTableAsImage(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "SENSE_INLINE_EDIT":
                isSuccessful = settingsService.setSenseInlineEdit(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "AUTO_INIT_HTML":
                isSuccessful = settingsService.setAutoInitHtml(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "ALLOW_OUTER_UPDATES":
                isSuccessful = settingsService.setAllowOuterUpdates(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "DROP_STYLE_TAGS":
                isSuccessful = settingsService.setDropStyleTags(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "REMOVE_QUOTES":
                isSuccessful = settingsService.setRemoveQuotes(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "QUOTE_REGEXP":
                // Either null in any letter case or an empty string clears the stored regexp by
                // passing null. Any other text is stored as given, and this method does not
                // compile it as a pattern.
                if (value.equalsIgnoreCase("null") || value.isEmpty()) {
                    isSuccessful = settingsService.setQuoteRegexp(null);
                    break;
                }
                isSuccessful = settingsService.setQuoteRegexp(value);
                break;
            case "RENDER_WIKI_AS_TEXT":
                isSuccessful = settingsService.setRenderWikiAsText(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "LEAN_FORMATTING":
                isSuccessful = settingsService.setLeanFormatting(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "GLOBAL_WIKI_MODE":
                isSuccessful = settingsService.setGlobalWikiMode(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "ATTACH_UPLOADS":
                isSuccessful = settingsService.setAttachUploads(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "USE_JIRA_LINKS":
                isSuccessful = settingsService.setUseJiraLinks(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "IMAGE_SHADOW":
                isSuccessful = settingsService.setImageShadow(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "AUTOLINKING":
                isSuccessful = settingsService.setAutolinking(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "PREPOPULATE_ALL":
                isSuccessful = settingsService.setPrepopulateAll(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "PREPOPULATE_BLANK":
                isSuccessful = settingsService.setPrepopulateBlank(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "FILTER_MENTIONS":
                isSuccessful = settingsService.setFilterMentions(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "CONFIRM_EXT_LINKS":
                isSuccessful = settingsService.setConfirmExtLinks(BooleanUtils.toBoolean(value, "true", "false"));
                break;
            case "EDITOR_LANG":
                // The value is passed through unchanged, so the checks in validateParameter are
                // the only ones this class makes on it.
                isSuccessful = settingsService.setEditorLang(value);
                break;
            case "FILENAME_FORMAT":
                isSuccessful = settingsService.setFilenameFormat(value);
                break;
            case "IMPORT_COMMENT_EVENT":
                isSuccessful = settingsService.setImportCommentEvent(value);
                break;
            case "PATH_TO_MATHJAX":
                // The same clearing rule as QUOTE_REGEXP applies: an empty string or null in any
                // case stores null.
                if (value.equalsIgnoreCase("null") || value.isEmpty()) {
                    isSuccessful = settingsService.setPathToMathjax(null);
                    break;
                }
                isSuccessful = settingsService.setPathToMathjax(value);
                break;
            case "DEFAULT_FONT_CSS":
                if (value.equalsIgnoreCase("null") || value.isEmpty()) {
                    isSuccessful = settingsService.setDefaultFontCss(null);
                    break;
                }
                isSuccessful = settingsService.setDefaultFontCss(value);
                break;
        }
        return isSuccessful;
    }
}
