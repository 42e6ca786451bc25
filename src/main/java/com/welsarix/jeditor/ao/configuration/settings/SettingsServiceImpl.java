/*
 * Stores the editor's global settings as a single ActiveObjects record and offers typed setters
 * over it. Reads use the first record that find returns. When no record exists, getSettings builds
 * one from defaults and then overlays values read from the legacy property storage, while
 * getSettingsOrDefault and the setters create a record that holds only defaults. The one-off
 * import reads single legacy properties and a Base64-encoded JSON map of extra options, and turns
 * legacy labels and codes into the record's values. Each setter checks its input where needed,
 * then loads or creates the record, changes one field and saves it.
 */
package com.welsarix.jeditor.ao.configuration.settings;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.SettingsUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ActiveObjects service implementation. Consumes operations over setting table storage.
 *
 * When no settings record exists, "getSettings" imports the legacy values from the
 * property storage through "importValues".
 */
public class SettingsServiceImpl implements SettingsService {

    /**
     * ActiveObjects handle used for every lookup and creation of Settings records in this class.
     */
    private final ActiveObjects activeObjects;
    /**
     * Source of the legacy property values. Only the import path reads it.
     */
    private final PropertyService propertyService;

    private static final Logger log = LoggerFactory.getLogger(SettingsServiceImpl.class);

    /**
     * Only the ActiveObjects handle is injected. The property service is looked up from Origin
     * once, at construction time, so the instance held here is the one Origin returns at that
     * moment, not one fetched again on each import.
     */
    public SettingsServiceImpl(ActiveObjects ao) {
        this.activeObjects = ao;
        this.propertyService = Origin.getInstance().getPropertyService();
    }

    // ************
    // RESOURCE METHODS
    // ************

    @Override
    public Settings createDefaultSettings() {
        // The entity is created before it is filled. setDefaultValues writes the fields and saves,
        // so the returned record is already stored with defaults.
        Settings settings = activeObjects.create(Settings.class);
        setDefaultValues(settings);
        return settings;
    }

    @Override
    public Settings restoreDefaultSettings() {
        Settings[] items = activeObjects.find(Settings.class);
        // Overwrites the first existing record in place rather than creating another, so repeated
        // restores keep one record. A new record is created only when none exists.
        if (items != null && items.length > 0) {
            setDefaultValues(items[0]);
            return items[0];
        }
        return createDefaultSettings();
    }

    @Override
    public Settings importSettingsFromPropertyService() {
        Settings settings = activeObjects.create(Settings.class);
        // Defaults are written and saved first so that any absent legacy property or missing
        // extra-JSON key leaves its default in place. importValues then overwrites only what it
        // finds and saves again.
        this.setDefaultValues(settings);
        this.importValues(settings);
        return settings;
    }

    @Override
    public Settings getSettings() {
        Settings[] items = activeObjects.find(Settings.class);
        // When no record exists, the legacy import runs and creates one, so later calls find it
        // and do not import again. Only items[0] is returned, and any further records are ignored.
        if ((items == null) || (items.length == 0)) {
            log.warn("JEDITOR: no active config record found... importing configuration from the legacy storage.");
            return importSettingsFromPropertyService();
        }
        return items[0];
    }

    @Override
    public Settings getSettingsOrDefault() {
        Settings[] items = activeObjects.find(Settings.class);
        // Unlike getSettings, a missing record here yields plain defaults with no legacy import.
        // The setters use this method, so a setter called before any read creates a defaults-only
        // record, and getSettings will then no longer import.
        if ((items == null) || (items.length == 0)) {
            log.warn("JEDITOR: no active config record found... rolling back to the default configuration.");
            return createDefaultSettings();
        }
        return items[0];
    }

    // ************
    // SETUP DEFAULTS
    // ************
    private void setDefaultValues(Settings settings) {
        // Writes a value for each field that has a setter in this class and ends with save, so
        // callers get a stored, fully populated record.
        settings.setEditableWidth(SettingsUtils.Defaults.EDITABLE_WIDTH);
        settings.setEditableHeight(SettingsUtils.Defaults.EDITABLE_HEIGHT);
        settings.setAutogrow(false);
        settings.setAutogrowMax(SettingsUtils.Defaults.AUTOGROW_MAX);
        settings.setEditorLang("AUTO");
        settings.setRTL(false);
        settings.setDirAuto(true);
        settings.setRedline(true);
        settings.setToolbarSwitch(false);
        settings.setWikiModeBtn(false);
        settings.setLineBreaks(false);
        settings.setSpellchecker(true);
        settings.setResizeTable(true);
        settings.setDropPastedStyles(false);
        settings.setPasteTableAsImage(false);
        settings.setSenseInlineEdit(true);
        settings.setAutoInitHtml(true);
        settings.setAllowOuterUpdates(false);
        settings.setDropStyleTags(true);
        settings.setRemoveQuotes(false);
        settings.setQuoteRegexp(SettingsUtils.Defaults.QUOTE_REGEXP);
        settings.setRenderWikiAsText(false);
        settings.setLeanFormatting(false);
        settings.setGlobalWikiMode(false);
        settings.setAttachUploads(true);
        settings.setUseJiraLinks(false);
        // TIMESTAMP is also what the import leaves in place when the legacy pasted-filename label
        // is not recognised.
        settings.setFilenameFormat("TIMESTAMP");
        settings.setImageWidth(SettingsUtils.Defaults.IMAGE_WIDTH);
        settings.setImageShadow(false);
        settings.setAutolinking(false);
        settings.setAutolinkType(SettingsUtils.Defaults.AUTOLINK_TYPE);
        settings.setPrepopulateAll(false);
        settings.setPrepopulateBlank(false);
        // ISSUE_UPDATED stays unless the legacy mail-event property selects the commented event.
        settings.setImportCommentEvent("ISSUE_UPDATED");
        settings.setFilterMentions(true);
        settings.setPathToMathjax(SettingsUtils.Defaults.PATH_TO_MATHJAX);
        settings.setDefaultFontCss(SettingsUtils.Defaults.DEFAULT_FONT_CSS);
        settings.setConfirmExtLinks(false);
        settings.save();
    }

    // ************
    // IMPORT VALUES FROM PROPERTY TABLE (ONE-OFF)
    // ************
    private void importValues(Settings settings) {
        // Each legacy property is applied only when it is present. A missing property leaves the
        // default written by setDefaultValues.
        log.warn("JEDITOR: Importing application settings from the property storage. This should only happen once.");

        JEditorProperty prop;
        String value;

        prop = propertyService.getProperty("JEDITOR_TEXTAREA_HEIGHT");
        if (prop != null) {
            // NumberUtils.toInt falls back to the default on null or non-numeric text. For
            // example, "300" gives 300, while "" or "tall" gives the default height.
            int height = NumberUtils.toInt(prop.getValue(), SettingsUtils.Defaults.EDITABLE_HEIGHT);
            settings.setEditableHeight(height);
        }

        prop = propertyService.getProperty("JEDITOR_AUTOGROW");
        if (prop != null) {
            // BooleanUtils.toBoolean accepts values such as "true", "yes" or "on" regardless of
            // case. Null and anything else give false, so an unreadable value turns autogrow off
            // rather than keeping the default.
            boolean isAutogrow = BooleanUtils.toBoolean(prop.getValue());
            settings.setAutogrow(isAutogrow);
        }

        prop = propertyService.getProperty("JEDITOR_TEXTAREA_MAXHEIGHT");
        if (prop != null) {
            int autogrowMax = NumberUtils.toInt(prop.getValue(), SettingsUtils.Defaults.AUTOGROW_MAX);
            settings.setAutogrowMax(autogrowMax);
        }

        prop = propertyService.getProperty("JEDITOR_LANGUAGE");
        if (prop != null) {
            // A null value becomes "AUTO". Otherwise the code is upper-cased with a fixed locale,
            // so the result does not depend on the server locale. For example, "en" becomes "EN".
            String language = StringUtils.defaultString(prop.getValue(), "AUTO").toUpperCase(Locale.ENGLISH);
            settings.setEditorLang(language);
        }

        prop = propertyService.getProperty("JEDITOR_RIGHT_LEFT");
        if (prop != null) {
            //1-Left 2-Right
            int rtlPropertyValue = NumberUtils.toInt(prop.getValue(), 1); // default to 'left'
            // Only an exact 2 means right-to-left. "1", "0" and unparseable text (which becomes 1)
            // all give false.
            boolean isRTL = (rtlPropertyValue == 2);
            settings.setRTL(isRTL);
        }

        prop = propertyService.getProperty("JEDITOR_RED_LINE");
        if (prop != null) {
            //1-Red, anything else -> none
            int redlinePropertyValue = NumberUtils.toInt(prop.getValue(), 1); // default to RED
            // Unparseable text falls back to 1, so a garbled value keeps the red line on, while
            // "0" or "3" turn it off.
            boolean isRedline = (redlinePropertyValue == 1);
            settings.setRedline(isRedline);
        }

        prop = propertyService.getProperty("JEDITOR_ENTER_MODE");
        if (prop != null) {
            //2 or Line breaks -> true; anything else -> false
            value = prop.getValue();
            // A null value skips the update and keeps the default false. The match is exact and
            // case-sensitive, so "line breaks" gives false.
            if (value != null) {
                boolean isLineBreaks = (value.equals("2") || value.equals("Line breaks"));
                settings.setLineBreaks(isLineBreaks);
            }
        }

        prop = propertyService.getProperty("JEDITOR_ENABLE_NATIVE_SPELL");
        if (prop != null) {
            boolean isSpellChecker = BooleanUtils.toBoolean(prop.getValue());
            settings.setSpellchecker(isSpellChecker);
        }

        prop = propertyService.getProperty("JEDITOR_TABLE_RESIZE");
        if (prop != null) {
            boolean isTableResize = BooleanUtils.toBoolean(prop.getValue());
            settings.setResizeTable(isTableResize);
        }

        prop = propertyService.getProperty("JEDITOR_CUT_STYLES");
        if (prop != null) {
            // Follows the same true/false rule as the other BooleanUtils conversions. The default
            // here is true, so a value like "no" turns style-tag dropping off.
            boolean isDropStyleTags = BooleanUtils.toBoolean(prop.getValue());
            settings.setDropStyleTags(isDropStyleTags);
        }

        prop = propertyService.getProperty("JEDITOR_SWITCH_RENDERER");
        if (prop != null) {
            //2 or Plain text -> true; anything else -> false
            value = prop.getValue();
            if (value != null) {
                // Accepts either the numeric code or the label the legacy storage may hold. Null
                // keeps the default false.
                boolean isRenderWikiAsText = (value.equals("2") || value.equals("Plain text"));
                settings.setRenderWikiAsText(isRenderWikiAsText);
            }
        }

        prop = propertyService.getProperty("JEDITOR_ATTACH_IMAGE");
        if (prop != null) {
            boolean isAttachUploads = BooleanUtils.toBoolean(prop.getValue());
            settings.setAttachUploads(isAttachUploads);
        }

        prop = propertyService.getProperty("JEDITOR_USE_ATTACH_LINK");
        if (prop != null) {
            //1, 3 or Native Links -> true; anything else -> false
            value = prop.getValue();
            if (value != null) {
                // Numbers must match exactly, but the label is matched as a substring, so any
                // value containing "Native Links" counts. "2" gives false.
                boolean isUseJiraLinks = (value.equals("1") || value.equals("3") || value.contains("Native Links"));
                settings.setUseJiraLinks(isUseJiraLinks);
            }
        }

        prop = propertyService.getProperty("JEDITOR_AUTOLINKING");
        if (prop != null) {
            // Unparseable or null text becomes UNSET, which switches autolinking off. The parsed
            // type is stored even then, so the flag and the type follow the same rule that
            // setAutolinkType applies.
            long autoLinkType = NumberUtils.toLong(prop.getValue(), SettingsUtils.Autolink.UNSET);
            boolean isAutoLinking = !SettingsUtils.Autolink.UNSET.equals(autoLinkType);
            settings.setAutolinking(isAutoLinking);
            settings.setAutolinkType(autoLinkType);
        }

        prop = propertyService.getProperty("JEDITOR_PREPOPULATION_BLANK");
        if (prop != null) {
            boolean isPrepopulateBlank = BooleanUtils.toBoolean(prop.getValue());
            settings.setPrepopulateBlank(isPrepopulateBlank);
        }

        prop = propertyService.getProperty("JEDITOR_SWITCH_MAIL_EVENT");
        if (prop != null) {
            //2 or Issue Commented -> ISSUE_COMMENTED; anything else keeps the default
            value = prop.getValue();
            // Only this case changes the record. Any other value, including null, keeps
            // ISSUE_UPDATED from the defaults.
            if ((value != null) && (value.equals("2") || value.equals("Issue Commented"))) {
                settings.setImportCommentEvent("ISSUE_COMMENTED");
            }
        }

        // EXTRA JSON - REQUIRES SPECIAL PROCESSING
        HashMap<String, String> extraJson = this.extractSettingsFromExtraJson();
        // The extra settings live in one property as a Base64-encoded JSON object of string
        // values. A null or empty map skips this whole block.
        if ((extraJson != null) && !extraJson.isEmpty()) {

            if (extraJson.containsKey("width")) {
                value = extraJson.get("width");
                // A width that is present but not numeric falls back to the default width.
                int editableWidth = NumberUtils.toInt(value, SettingsUtils.Defaults.EDITABLE_WIDTH);
                settings.setEditableWidth(editableWidth);
            }

            if (extraJson.containsKey("toolbar-btn")) {
                value = extraJson.get("toolbar-btn");
                if (value != null) {
                    // Only an exact "Enabled" turns the switch on. Any other text, such as
                    // "Disabled" or "enabled", turns it off.
                    boolean isToolbarSwitch = value.equals("Enabled");
                    settings.setToolbarSwitch(isToolbarSwitch);
                }
            }

            if (extraJson.containsKey("wikimode-btn")) {
                value = extraJson.get("wikimode-btn");
                if (value != null) {
                    boolean isWikiModeBtn = value.equals("Enabled");
                    settings.setWikiModeBtn(isWikiModeBtn);
                }
            }

            if (extraJson.containsKey("pasted-styles")) {
                value = extraJson.get("pasted-styles");
                if (value != null) {
                    //Remove -> true; anything else -> false
                    boolean isDropPastedStyles = value.equals("Remove");
                    settings.setDropPastedStyles(isDropPastedStyles);
                }
            }

            if (extraJson.containsKey("lean-formatting")) {
                value = extraJson.get("lean-formatting");
                if (value != null) {
                    boolean isLeanFormatting = value.equals("Enabled");
                    settings.setLeanFormatting(isLeanFormatting);
                }
            }

            if (extraJson.containsKey("global-wiki")) {
                value = extraJson.get("global-wiki");
                if (value != null) {
                    boolean isGlobalWikiMode = value.equals("Enabled");
                    settings.setGlobalWikiMode(isGlobalWikiMode);
                }
            }

            if (extraJson.containsKey("pasted-filename")) {
                value = extraJson.get("pasted-filename");
                if (value != null) {
                    // Maps legacy labels to stored codes; for example, "Suffix" becomes "RANDOM"
                    // and "Manual" becomes "ASK". An unmatched label leaves TIMESTAMP from the
                    // defaults.
                    switch (value) {
                        case "Static":
                            settings.setFilenameFormat("STATIC");
                            break;
                        case "Suffix":
                            settings.setFilenameFormat("RANDOM");
                            break;
                        case "Timestamp":
                            settings.setFilenameFormat("TIMESTAMP");
                            break;
                        case "Manual":
                            settings.setFilenameFormat("ASK");
                            break;
                    }
                }
            }

            if (extraJson.containsKey("image-width")) {
                // The legacy value is not copied. The key only triggers a log line, and the
                // default image width stays.
                log.info("JEDITOR: the Default Image Width parameter has been reset to default.");
            }

            if (extraJson.containsKey("populate-all")) {
                value = extraJson.get("populate-all");
                if (value != null) {
                    boolean isPrepopulateAll = value.equals("Enabled");
                    settings.setPrepopulateAll(isPrepopulateAll);
                }
            }

            if (extraJson.containsKey("filter-mention")) {
                value = extraJson.get("filter-mention");
                if (value != null) {
                    boolean isFilterMentions = value.equals("Enabled");
                    settings.setFilterMentions(isFilterMentions);
                }
            }

            if (extraJson.containsKey("mathjax-path")) {
                // As with image width, the stored path is not read, and the default MathJax path
                // written earlier stays.
                log.info("JEDITOR: the Path To MathJax parameter has been reset to default.");
            }

            if (extraJson.containsKey("default-font")) {
                value = extraJson.get("default-font");
                // An empty font string is skipped so the default CSS remains.
                if ((value != null) && !value.isEmpty()) {
                    settings.setDefaultFontCss(value);
                }
            }

            if (extraJson.containsKey("je-confirm-links")) {
                value = extraJson.get("je-confirm-links");
                if (value != null) {
                    // This key uses BooleanUtils instead of the "Enabled" label, so "true" or
                    // "yes" turn confirmation on.
                    boolean isConfirmExtLinks = BooleanUtils.toBoolean(value);
                    settings.setConfirmExtLinks(isConfirmExtLinks);
                }
            }
        }

        // One save stores all imported values on top of the defaults that were saved earlier.
        settings.save();
    }

    private HashMap<String, String> extractSettingsFromExtraJson() {
        JEditorProperty prop = propertyService.getProperty("JEDITOR_EXTRA_JSON");
        HashMap<String, String> settings = null;
        if (prop != null) {
            try {
                // Decodes the stored Base64 text as UTF-8 and parses it as a flat map of strings.
                // A null property value, or any exception from decoding or parsing, lands in the
                // catch, which logs and leaves the map null.
                String jsonSettings = new String(Base64.decodeBase64(prop.getValue().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                settings = new Gson().fromJson(jsonSettings, new TypeToken<HashMap<String, String>>() {}.getType());
            }
            catch (Exception ex) {
                log.warn("JEDITOR: failed to extract extra-json application settings from the legacy storage.");
            }
        }
        // Null means the property is absent or could not be read, which is why the caller checks
        // for null before use.
        return settings;
    }

    // ************
    // SETTERS
    // ************
    @Override
    public boolean setEditableWidth(int value) {
        // The setters share one pattern: load the first record or create a defaults-only one,
        // change one field, save, and return true. False comes back only if no record is obtained.
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setEditableWidth(value);
        item.save();
        return true;
    }

    @Override
    public boolean setEditableHeight(int value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setEditableHeight(value);
        item.save();
        return true;
    }

    @Override
    public boolean setAutogrow(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setAutogrow(value);
        item.save();
        return true;
    }

    @Override
    public boolean setAutogrowMax(int value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setAutogrowMax(value);
        item.save();
        return true;
    }

    @Override
    public boolean setEditorLang(String value) {
        // Null and empty language codes are rejected before any record is touched, so a failed
        // call never creates a record.
        if ((value == null) || value.isEmpty()) {
            log.warn("JEDITOR: unexpected parameter value when updating settings [Editor Lang].");
            return false;
        }
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setEditorLang(value);
        item.save();
        return true;
    }

    @Override
    public boolean setRTL(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setRTL(value);
        item.save();
        return true;
    }

    @Override
    public boolean setDirAuto(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setDirAuto(value);
        item.save();
        return true;
    }

    @Override
    public boolean setRedline(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setRedline(value);
        item.save();
        return true;
    }

    @Override
    public boolean setToolbarSwitch(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setToolbarSwitch(value);
        item.save();
        return true;
    }

    @Override
    public boolean setWikiModeBtn(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setWikiModeBtn(value);
        item.save();
        return true;
    }

    @Override
    public boolean setLineBreaks(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setLineBreaks(value);
        item.save();
        return true;
    }

    @Override
    public boolean setSpellchecker(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setSpellchecker(value);
        item.save();
        return true;
    }

    @Override
    public boolean setResizeTable(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setResizeTable(value);
        item.save();
        return true;
    }

    @Override
    public boolean setDropPastedStyles(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setDropPastedStyles(value);
        item.save();
        return true;
    }

    @Override
    public boolean setPasteTableAsImage(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setPasteTableAsImage(value);
        item.save();
        return true;
    }

    @Override
    public boolean setSenseInlineEdit(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setSenseInlineEdit(value);
        item.save();
        return true;
    }

    @Override
    public boolean setAutoInitHtml(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setAutoInitHtml(value);
        item.save();
        return true;
    }

    @Override
    public boolean setAllowOuterUpdates(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setAllowOuterUpdates(value);
        item.save();
        return true;
    }

    @Override
    public boolean setDropStyleTags(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setDropStyleTags(value);
        item.save();
        return true;
    }

    @Override
    public boolean setRemoveQuotes(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setRemoveQuotes(value);
        item.save();
        return true;
    }

    @Override
    public boolean setQuoteRegexp(String value) {
        // Null passes this check and is stored. Empty text and any length of MAX_LENGTH or more
        // are rejected, so the longest accepted value is one character shorter than MAX_LENGTH.
        if ((value != null) && (value.isEmpty() || value.length() >= SettingsUtils.QuoteRegexp.MAX_LENGTH)) {
            log.warn("JEDITOR: unexpected parameter value when updating settings [Quote RegExp].");
            return false;
        }
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setQuoteRegexp(value);
        item.save();
        return true;
    }

    @Override
    public boolean setRenderWikiAsText(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setRenderWikiAsText(value);
        item.save();
        return true;
    }

    @Override
    public boolean setLeanFormatting(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setLeanFormatting(value);
        item.save();
        return true;
    }

    @Override
    public boolean setGlobalWikiMode(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setGlobalWikiMode(value);
        item.save();
        return true;
    }

    @Override
    public boolean setAttachUploads(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setAttachUploads(value);
        item.save();
        return true;
    }

    @Override
    public boolean setUseJiraLinks(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setUseJiraLinks(value);
        item.save();
        return true;
    }

    @Override
    public boolean setFilenameFormat(String value) {
        // Only the four exact, case-sensitive codes are accepted. Null, or a value like
        // "timestamp", fails and nothing is stored.
        if (!("ASK".equals(value) || "STATIC".equals(value) || "TIMESTAMP".equals(value) || "RANDOM".equals(value))) {
            log.warn("JEDITOR: unexpected parameter value when updating settings [Filename Format].");
            return false;
        }
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setFilenameFormat(value);
        item.save();
        return true;
    }

    @Override
    public boolean setImageWidth(int value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setImageWidth(value);
        item.save();
        return true;
    }

    @Override
    public boolean setImageShadow(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setImageShadow(value);
        item.save();
        return true;
    }

    @Override
    public boolean setAutolinking(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setAutolinking(value);
        // Turning autolinking off also resets the type to UNSET, while turning it on keeps
        // whatever type is stored.
        if (!value) item.setAutolinkType(SettingsUtils.Autolink.UNSET);
        item.save();
        return true;
    }

    @Override
    public boolean setAutolinkType(Long value) {
        // Null is rejected here because the flag below is derived from the value.
        if (value == null) return false;
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setAutolinkType(value);
        // The flag follows the type. Passing UNSET switches autolinking off, and any other type
        // switches it on.
        item.setAutolinking(!SettingsUtils.Autolink.UNSET.equals(value));
        item.save();
        return true;
    }

    @Override
    public boolean setPrepopulateAll(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setPrepopulateAll(value);
        item.save();
        return true;
    }

    @Override
    public boolean setPrepopulateBlank(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setPrepopulateBlank(value);
        item.save();
        return true;
    }

    @Override
    public boolean setImportCommentEvent(String value) {
        // Accepts only the two event codes, the same ones the defaults and the import write.
        if (!("ISSUE_COMMENTED".equals(value) || "ISSUE_UPDATED".equals(value))) {
            log.warn("JEDITOR: unexpected parameter value when updating settings [Comment Import Event].");
            return false;
        }
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setImportCommentEvent(value);
        item.save();
        return true;
    }

    @Override
    public boolean setFilterMentions(boolean value) {
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setFilterMentions(value);
        item.save();
        return true;
    }

    @Override
    public boolean setPathToMathjax(String value) {
        // Uses the same rule as the quote expression but with a fixed limit: 127 characters pass
        // and 128 fail. Null passes and is stored.
        if ((value != null) && (value.isEmpty() || value.length() >= 128)) {
            log.warn("JEDITOR: unexpected parameter value when updating settings [Path To MathJax].");
            return false;
        }
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setPathToMathjax(value);
        item.save();
        return true;
    }

    @Override
    public boolean setDefaultFontCss(String value) {
        // Uses the same 128-character limit. An empty string is rejected here, just as the import
        // ignores an empty default-font entry.
        if ((value != null) && (value.isEmpty() || value.length() >= 128)) {
            log.warn("JEDITOR: unexpected parameter value when updating settings [Default Font CSS].");
            return false;
        }
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setDefaultFontCss(value);
        item.save();
        return true;
    }

    @Override
    public boolean setConfirmExtLinks(boolean value) {
        // If no record exists yet, this call first creates a defaults-only record and then stores
        // the flag on it.
        final Settings item = this.getSettingsOrDefault();
        if (item == null) return false;
        item.setConfirmExtLinks(value);
        item.save();
        return true;
    }
}
