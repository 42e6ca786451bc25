/*
 * Moves the editor's global configuration in and out of a configuration-migration SPI as a single
 * JSON document. Export reads each area through the injected services: general and security
 * parameters, full and mini toolbars, dropdowns, custom CSS and JS, replace rules, highlight
 * options, and service desk settings and toolbars. It places them in a GlobalConfigurationBean and
 * serializes that bean with Jackson. Import parses the same bean and writes the areas back, either
 * all of them or a subset chosen by the import mode. Each getter and setter pair shares one set of
 * string keys, so both sides of a pair must change together.
 */
package com.welsarix.jeditor.settings.integrations.cmj;

import com.botronsoft.cmj.spi.configuration.ExportContext;
import com.botronsoft.cmj.spi.configuration.ImportContext;
import com.botronsoft.cmj.spi.configuration.ImportMode;
import com.botronsoft.cmj.spi.configuration.global.GlobalConfigurationHandler;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.welsarix.jeditor.ao.configuration.dropdowns.DropdownsService;
import com.welsarix.jeditor.ao.configuration.toolbar.ToolbarService;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettingsService;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbar;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarService;
import com.welsarix.jeditor.factories.CommonCache;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.SDCache;
import com.welsarix.jeditor.managers.SettingsManager;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.settings.integrations.cmj.beans.GlobalConfigurationBean;
import com.welsarix.jeditor.utils.PropertyUtils;
import com.welsarix.jeditor.utils.ReplaceRuleObject;
import com.welsarix.jeditor.utils.SettingsUtils;
import com.welsarix.jeditor.utils.SystemUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JeditorGlobalConfigurationHandler implements GlobalConfigurationHandler {

    /**
     * Taken from the Origin singleton when the handler is constructed rather than injected. It
     * backs every property-based area: custom CSS and JS, replace rules, highlight settings and
     * the cache-control property.
     */
    private final PropertyService propertyService = Origin.getInstance().getPropertyService();
    private final SettingsManager settingsManager;
    private final com.welsarix.jeditor.managers.SecurityManager securityManager;
    private final ToolbarService toolbarService;
    private final DropdownsService dropdownsService;
    private final SdToolbarService sdToolbarService;
    private final SdSettingsService sdSettingsService;
    private final CommonCache commonCache;
    private final SDCache sdCache;
    private static final Logger log = LoggerFactory.getLogger(JeditorGlobalConfigurationHandler.class);


    public JeditorGlobalConfigurationHandler(SettingsManager settingsManager,
                                             com.welsarix.jeditor.managers.SecurityManager securityManager,
                                             ToolbarService toolbarService,
                                             DropdownsService dropdownsService,
                                             SdToolbarService sdToolbarService,
                                             SdSettingsService sdSettingsService,
                                             CommonCache commonCache,
                                             SDCache sdCache) {
        this.settingsManager = settingsManager;
        this.securityManager = securityManager;
        this.toolbarService = toolbarService;
        this.dropdownsService = dropdownsService;
        this.sdToolbarService = sdToolbarService;
        this.sdSettingsService = sdSettingsService;
        this.commonCache = commonCache;
        this.sdCache = sdCache;

    }

    /**
     * Fills one bean field per area, then serializes with a fresh ObjectMapper. A serialization
     * IOException is logged and turns into an empty Optional instead of propagating to the caller.
     */
    @Override
    public Optional<String> exportConfiguration(ExportContext exportContext) {

        GlobalConfigurationBean configBean = new GlobalConfigurationBean();
        configBean.settings = this.getSettingsMap();
        configBean.securitySettings = this.getSecuritySettingsMap();
        configBean.fullToolbarConfig = this.getFullToolbarConfig();
        configBean.miniToolbarConfig = this.getMiniToolbarConfig();
        configBean.dropdowns = this.getDropdownsConfig();
        configBean.customCss = this.getCustomCss();
        configBean.customJs = this.getCustomJs();
        configBean.replaceRules = this.getReplaceRules();
        configBean.highlightSettings = this.getHighlightSettings();
        configBean.sdSettings = this.getSdSettings();
        configBean.sdToolbars = this.getSdToolbars();

        // Stays null only when writeValueAsString threw.
        String configJson = null;

        // converting configuration bean to a JSON string
        ObjectMapper mapper = new ObjectMapper();
        try {
            configJson = mapper.writeValueAsString(configBean);
        } catch (IOException exception) {
            log.error("JEDITOR: failed to export global configuration to Botron CMJ SPI", exception);
        }

        if (configJson == null) {
            return Optional.empty();
        }

        return Optional.of(configJson);

    }

    /**
     * Parsing happens before any write, so unparseable input leaves every stored setting
     * untouched. After parsing, the import mode decides which setters run.
     */
    @Override
    public void importConfiguration(String configString, ImportContext importContext) {

        ObjectMapper mapper = new ObjectMapper();
        GlobalConfigurationBean configBean;
        try {
            configBean = mapper.readValue(configString, GlobalConfigurationBean.class);
        } catch (IOException exception) {
            log.error("JEDITOR: failed to parse a global configuration string that was provided by Botron CMJ SPI.", exception);
            return;
        }

        ImportMode importMode = importContext.getImportMode();
        // The MERGE branch only adds SD toolbars and replace rules to what already exists, and it
        // resets the SD cache that serves the toolbars.
        if (importMode == ImportMode.MERGE) { // MERGE applies only service desk toolbars and replace rules
            this.setSdToolbars(configBean.sdToolbars);
            this.setReplaceRules(configBean.replaceRules);
            sdCache.reset();
        } else { // any other mode - apply all settings
            // Each setter reads its bean field directly. The caches are reset only after all of
            // the writes below have run.
            this.setSettings(configBean.settings);
            this.setSecuritySettings(configBean.securitySettings);
            this.setFullToolbarConfig(configBean.fullToolbarConfig);
            this.setMiniToolbarConfig(configBean.miniToolbarConfig);
            this.setDropdownsConfig(configBean.dropdowns);
            this.setCustomJs(configBean.customJs);
            this.setCustomCss(configBean.customCss);
            this.setReplaceRules(configBean.replaceRules);
            this.setHighlightSettings(configBean.highlightSettings);
            this.setSdToolbars(configBean.sdToolbars);
            this.setSdSettings(configBean.sdSettings);

            this.resetCaches();
        }

    }

    @Override
    public void deleteConfiguration() {
        // This method is intentionally left blank.
        // It is required to implement the GlobalConfigurationHandler interface.
    }

    /*
     * Private helping methods
     * */


    private void resetCaches() {
        // Called only at the end of a non-MERGE import. It resets both factory caches and the
        // settings and security caches held by the managers, and then calls
        // setCacheControlProperty.
        commonCache.reset();
        sdCache.reset();
        settingsManager.resetSettingsCache();
        securityManager.resetSecuritySettingsCache();
        propertyService.setCacheControlProperty();
    }

    /**
     * Exports exactly one entry for each key listed in SettingsUtils.Keys.KEYS, holding whatever
     * getParameter returns for it. Parameters outside that list are never exported.
     */
    private Map<String, String> getSettingsMap() {

        Map<String, String> map = new HashMap<>();
        for (String key : SettingsUtils.Keys.KEYS) {
            map.put(key, settingsManager.getParameter(key));
        }
        return map;

    }

    /**
     * Writes every key in the imported map, including any key outside KEYS, with one setParameter
     * call each. Because the map is a HashMap, the order of the writes is not fixed.
     */
    private void setSettings(Map<String, String> settingsMap) {

        for (String name : settingsMap.keySet()) {
            String value = settingsMap.get(name);
            settingsManager.setParameter(name, value);
        }

    }

    private Map<String, String> getSecuritySettingsMap() {
        return securityManager.getAllSecurityParams();
    }


    /**
     * The map is read by fixed key names, so a key missing from the import passes null for that
     * argument. The first argument to setSecurityParams is always null.
     */
    private void setSecuritySettings(Map<String, String> securitySettingsMap) {
        securityManager.setSecurityParams(null,
                securitySettingsMap.get("XSS_FILTER_ENABLED"),
                securitySettingsMap.get("XSS_ALLOW_IFRAME"),
                securitySettingsMap.get("USER_FILES_REQUIRE_AUTH"),
                securitySettingsMap.get("EDITOR_FILES_REQUIRE_AUTH"),
                securitySettingsMap.get("UPLOADS_REQUIRE_AUTH"),
                securitySettingsMap.get("UPLOADS_REQUIRE_PERMISSION"),
                securitySettingsMap.get("CORS_ALLOWED"),
                securitySettingsMap.get("INSERT_IMAGES_AS_LINKS"));

        // The image links parameter is applied to SD as well.
        securityManager.setSdSecurityParams(
                securitySettingsMap.get("INSERT_IMAGES_AS_LINKS"),
                securitySettingsMap.get("SD_CUSTOMERS_CAN_SEE_EMBEDS"));

    }

    /**
     * Exports only the config string of each toolbar, not the toolbar object itself.
     */
    private String getFullToolbarConfig() {
        return toolbarService.getFullToolbar().getConfig();
    }

    private String getMiniToolbarConfig() {
        return toolbarService.getMiniToolbar().getConfig();
    }

    /**
     * The literal names Full and Mini select which toolbar createOrEditToolbar creates or updates.
     * These names must match the toolbars that getFullToolbar and getMiniToolbar return.
     */
    private void setFullToolbarConfig(String config) {
        this.toolbarService.createOrEditToolbar("Full", config);
    }

    private void setMiniToolbarConfig(String config) {
        this.toolbarService.createOrEditToolbar("Mini", config);
    }

    /**
     * Calls getDropdownsConfig once per field. The four keys here are the ones setDropdownsConfig
     * reads back.
     */
    private Map<String, String> getDropdownsConfig() {
        Map<String, String> map = new HashMap<>();

        map.put("DROPDOWN_CONFIG_STYLE", dropdownsService.getDropdownsConfig().getStyleConfig());
        map.put("DROPDOWN_CONFIG_FORMAT", dropdownsService.getDropdownsConfig().getFormatConfig());
        map.put("DROPDOWN_CONFIG_FONT", dropdownsService.getDropdownsConfig().getFontConfig());
        map.put("DROPDOWN_CONFIG_FONT_SIZE", dropdownsService.getDropdownsConfig().getFontSizeConfig());

        return map;
    }

    private void setDropdownsConfig(Map<String, String> dropdownsConfig) {
        dropdownsService.setStyleConfig(dropdownsConfig.get("DROPDOWN_CONFIG_STYLE"));
        dropdownsService.setFormatConfig(dropdownsConfig.get("DROPDOWN_CONFIG_FORMAT"));
        dropdownsService.setFontConfig(dropdownsConfig.get("DROPDOWN_CONFIG_FONT"));
        dropdownsService.setFontSizeConfig(dropdownsConfig.get("DROPDOWN_CONFIG_FONT_SIZE"));
    }

    /**
     * A missing property, a null value and an empty value all export as an empty string, so this
     * area is never exported as null.
     */
    private String getCustomCss() {
        JEditorProperty cssProperty = propertyService.getProperty("JEDITOR_CUSTOM_CSS");
        if (cssProperty == null || Strings.isNullOrEmpty(cssProperty.getValue())) {
            return "";
        }

        return cssProperty.getValue();
    }

    /**
     * When no stored property exists, builds one with an empty default and then overwrites its
     * value. Either way, setProperty stores the imported text as given.
     */
    private void setCustomCss(String customCss) {
        JEditorProperty cssProperty = propertyService.getProperty("JEDITOR_CUSTOM_CSS");
        if (cssProperty == null) {
            cssProperty = new JEditorProperty("JEDITOR_CUSTOM_CSS", "Custom CSS", "", "Custom CSS");
        }
        cssProperty.setValue(customCss);
        propertyService.setProperty(cssProperty);
    }

    private String getCustomJs() {

        JEditorProperty jsProperty = propertyService.getProperty("JEDITOR_CUSTOM_JS");
        if (jsProperty == null || Strings.isNullOrEmpty(jsProperty.getValue())) {
            return "";
        }

        return jsProperty.getValue();
    }

    /**
     * Follows the same create-if-missing pattern as setCustomCss, under its own property key.
     */
    private void setCustomJs(String customJs) {
        JEditorProperty jsProperty = propertyService.getProperty("JEDITOR_CUSTOM_JS");
        if (jsProperty == null) {
            jsProperty = new JEditorProperty("JEDITOR_CUSTOM_JS", "Custom JavaScript", "", "Custom JS");
        }
        jsProperty.setValue(customJs);
        propertyService.setProperty(jsProperty);
    }

    /**
     * The export map runs from the text to find to its replacement, which is the shape
     * setReplaceRules expects.
     */
    private Map<String, String> getReplaceRules() {
        return PropertyUtils.getReplaceRules(propertyService);
    }

    /**
     * Adds to the existing rule params and never removes or matches existing rules. Each imported
     * pair gets a new random 10-character id, so importing {"a":"b"} twice stores two separate
     * rules that both replace a with b.
     */
    private void setReplaceRules(Map<String, String> replaceRulesMap) {
        JEditorProperty rulesProperty = propertyService.getProperty("BOBRONIX_REPLACE_RULES");
        if (rulesProperty == null) {
            rulesProperty = new JEditorProperty("BOBRONIX_REPLACE_RULES", "Replace rules", "", "Hidden property for replace some text to another", null, Maps.newHashMap());
        }

        // A raw HashMap holding rule id to ReplaceRuleObject. It is mutated in place and then set
        // back on the property before saving.
        HashMap rules = rulesProperty.getParams();

        for (String from : replaceRulesMap.keySet()) {
            String to = replaceRulesMap.get(from);
            String ruleId = SystemUtils.getRandomString(10);
            rules.put(ruleId, new ReplaceRuleObject(ruleId, from, to));
        }

        rulesProperty.setParams(rules);
        propertyService.setProperty(rulesProperty);
    }

    /**
     * A missing property exports "false". A present property exports its stored value as is, which
     * is the string setHighlightSettings writes back.
     */
    private Map<String, String> getHighlightSettings() {
        Map<String, String> map = new HashMap<>();
        JEditorProperty gutterProperty = propertyService.getProperty("JEDITOR_HIGHLIGHT_GUTTEN");
        JEditorProperty collapseProperty = propertyService.getProperty("JEDITOR_HIGHLIGHT_COLLAPSE");

        if (gutterProperty != null) {
            map.put("HIGHLIGHT_GUTTER", gutterProperty.getValue());
        } else {
            map.put("HIGHLIGHT_GUTTER", "false");
        }
        if (collapseProperty != null) {
            map.put("HIGHLIGHT_COLLAPSE", collapseProperty.getValue());
        } else {
            map.put("HIGHLIGHT_COLLAPSE", "false");
        }

        return map;
    }

    /**
     * A newly created property starts at "false", but that default is replaced at once by the
     * imported value for its key.
     */
    private void setHighlightSettings(Map<String, String> highlightSettings) {
        JEditorProperty gutterProperty = propertyService.getProperty("JEDITOR_HIGHLIGHT_GUTTEN");
        if (gutterProperty == null) {
            gutterProperty = new JEditorProperty("JEDITOR_HIGHLIGHT_GUTTEN", "Hide gutter", "false", "If enabled, hides line numbers in your code snippet.");
        }
        gutterProperty.setValue(highlightSettings.get("HIGHLIGHT_GUTTER"));
        propertyService.setProperty(gutterProperty);

        JEditorProperty collapseProperty = propertyService.getProperty("JEDITOR_HIGHLIGHT_COLLAPSE");
        if (collapseProperty == null) {
            collapseProperty = new JEditorProperty("JEDITOR_HIGHLIGHT_COLLAPSE", "Collapse by default", "false", "If enabled, collapses your code snippet.");
        }
        collapseProperty.setValue(highlightSettings.get("HIGHLIGHT_COLLAPSE"));
        propertyService.setProperty(collapseProperty);
    }

    /**
     * Keyed by toolbar name, so if two toolbars share a name, only the one iterated last is
     * exported.
     */
    private Map<String, String> getSdToolbars() {
        Map<String, String> map = new HashMap<>();

        for (SdToolbar sdToolbar : sdToolbarService.getAll()) {
            map.put(sdToolbar.getName(), sdToolbar.getConfig());
        }

        return map;
    }

    /**
     * The entry named Default is not created from the imported map. Instead, createDefault runs
     * once after the loop, so the imported Default config is not applied here. Every other entry
     * goes through create.
     */
    private void setSdToolbars(Map<String, String> sdToolbars) {

        for (String toolbarName : sdToolbars.keySet()) {
            if (toolbarName.equals("Default")) {
                continue;
            }
            String toolbarConfig = sdToolbars.get(toolbarName);
            sdToolbarService.create(toolbarName, toolbarConfig);
        }

        sdToolbarService.createDefault();

    }

    /**
     * Stores the two booleans as the strings "true" and "false", the form setSdSettings parses
     * back.
     */
    private Map<String, String> getSdSettings() {
        Map<String, String> map = new HashMap<>();

        map.put("ENABLE_ALL_AGENT_COMMENTS", BooleanUtils.toStringTrueFalse(sdSettingsService.getSettings().isEnableAllAgentComments()));
        map.put("AUTO_INIT", BooleanUtils.toStringTrueFalse(sdSettingsService.getSettings().isAutoInit()));

        return map;
    }

    /**
     * BooleanUtils.toBoolean returns true for values such as "true", "yes" or "on" and false for
     * null or any other value. For example, a missing AUTO_INIT key turns auto-init off.
     */
    private void setSdSettings(Map<String, String> sdSettingsMap) {
        sdSettingsService.updateEnableAll(BooleanUtils.toBoolean(sdSettingsMap.get("ENABLE_ALL_AGENT_COMMENTS")));
        sdSettingsService.updateAutoInit(BooleanUtils.toBoolean(sdSettingsMap.get("AUTO_INIT")));
    }

}
