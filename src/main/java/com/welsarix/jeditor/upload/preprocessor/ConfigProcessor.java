/*
 * Rewrites the editor's startup script so the browser receives the server-side settings.
 * preprocess builds one block of script source in a fixed order: a declaration of the global
 * JEDITOR_CONFIGURATION_JIRA object, one assignment per qualifying property key, then dropdown,
 * toolbar and replace-rule entries. It puts that block where the script holds the
 * //Print_settings_here marker, then puts the project categories at //Print_projects_here. Each
 * assignment sits in its own try/catch, so a value that throws in the browser sets just that entry
 * to null and logs a tagged message. Dropdown and toolbar text comes from the shared cache, with
 * built-in JSON used when the cached text is blank.
 */
package com.welsarix.jeditor.upload.preprocessor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsarix.jeditor.factories.CommonCache;
import com.welsarix.jeditor.project_service.ProjectBean;
import com.welsarix.jeditor.project_service.ProjectCategoryProvider;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.PropertyUtils;
import com.welsarix.jeditor.utils.SettingsUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ConfigProcessor extends AbsProvider implements PreProvider {

    /**
     * Supplies the set of keys, each key's text value and, through PropertyUtils, the
     * replace-rules JSON.
     */
    protected final PropertyService propertyService;

    /**
     * Source of the category list that is serialized into the second marker.
     */
    private final ProjectCategoryProvider projectCategoryProvider;

    /**
     * Holds the dropdown and toolbar JSON, looked up by type name; a blank entry falls back to the
     * defaults written in this class.
     */
    private final CommonCache commonCache;

    public ConfigProcessor(PropertyService propertyService,
                           ProjectCategoryProvider projectCategoryProvider,
                           CommonCache commonCache) {
        this.propertyService = propertyService;
        this.projectCategoryProvider = projectCategoryProvider;
        this.commonCache = commonCache;
    }

    /**
     * Any exception returns the incoming script instead of a rewritten copy (the text already read
     * once the stream is used up), so the script is served without configuration.
     */
    @Override
    public InputStream preprocess(InputStream stream) {
        String read = null;
        try {
            // The keys are walked in the set's own iteration order, which decides the order of the
            // assignment lines.
            Set<String> keys = propertyService.getJEditorKeys();
            StringBuilder configuration = new StringBuilder();
            // The declaration must come first, since every following line assigns into this
            // object.
            configuration.append("var JEDITOR_CONFIGURATION_JIRA={};");
            for (String key : keys) {
                // Legacy parameters and any key without the JEDITOR_ prefix are skipped, so only
                // current editor settings reach the browser.
                if (SettingsUtils.LegacyParams.isLegacyParam(key) || !key.startsWith("JEDITOR_")) {
                    continue;
                }
                configuration.append(getJsonParameter(key));
            }
            // These three run after the per-key loop, so if a property key matched one of their
            // entry names, such as JEDITOR_STYLES_CONFIG, the later assignment here would win in
            // the browser.
            appendDropdownConfig(configuration);
            appendToolbarConfigs(configuration);
            appendReplaceRules(configuration);

            // The stream is read only after the configuration is built, so a failure while
            // building leaves read null and the catch hands back the untouched stream.
            String asStr = read = convertStreamToString(stream);
            // StringUtils.replace substitutes every occurrence of the marker; a script without the
            // marker passes through unchanged.
            asStr = StringUtils.replace(asStr, "//Print_settings_here", configuration.toString());

            List<ProjectBean> categories = projectCategoryProvider.getAllCategories();
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // If the assignment throws in the browser, the window property falls back to an empty
            // array instead of staying undefined.
            String projectCategories = "try{window.JEDITOR_PROJECT_CATEGORIES=" +
                    gson.toJson(categories) +
                    ";} catch (ex) {window.JEDITOR_PROJECT_CATEGORIES=[];console.log('JEditor: config error [JPC]', ex);}";
            asStr = StringUtils.replace(asStr, "//Print_projects_here", projectCategories);

            // Encoded as UTF-8, the same charset the catch uses for its fallback copy.
            return new ByteArrayInputStream(asStr.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            return read == null ? stream : new ByteArrayInputStream(read.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Adds four dropdown entries, for styles, formats, fonts and font sizes, each read from the
     * cache by its type name. StringUtils.defaultIfBlank swaps in the built-in JSON when the
     * cached value is null, empty or only whitespace, so each of these entries always gets some
     * value; both cached and default text are written unquoted, so they must be valid script
     * expressions.
     */
    private void appendDropdownConfig(StringBuilder configuration) {
        String stylesDropdownConfig = commonCache.getCachedConfigByType("DROPDOWN_CONFIG_STYLE");
        configuration.append("try{JEDITOR_CONFIGURATION_JIRA['JEDITOR_STYLES_CONFIG']=").append(
                StringUtils.defaultIfBlank(stylesDropdownConfig,
                        "[{\"name\":\"Info\",\"element\":\"div\",\"styles\":{\"background-color\":\"#E0EFFF\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #9EB6D4\"},\"attributes\":{\"class\":\"jePanel_info\"}},{\"name\":\"Warning\",\"element\":\"div\",\"styles\":{\"background-color\":\"#FFE1E0\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #D4A19E\"},\"attributes\":{\"class\":\"jePanel_warning\"}},{\"name\":\"Idea\",\"element\":\"div\",\"styles\":{\"background-color\":\"#FFFDE0\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #D4D39E\"},\"attributes\":{\"class\":\"jePanel_idea\"}},{\"name\":\"Grey\",\"element\":\"div\",\"styles\":{\"background-color\":\"#ECECEC\",\"padding\":\".5em 1em .5em 1em\",\"border\":\"1px solid #B4B4B4\"},\"attributes\":{\"class\":\"jePanel_grey\"}},{\"name\":\"Dashed\",\"element\":\"div\",\"styles\":{\"padding\":\".5em 1em .5em 1em\",\"border\":\"1px dashed #B4B4B4\"},\"attributes\":{\"class\":\"jePanel_dashed\"}},{\"name\":\"Preformatted\",\"element\":\"pre\",\"styles\":{\"background-color\":\"#F7F7F7\",\"border\":\"1px solid #D7D7D7\",\"padding\":\".5em 1em .5em 1em\"}},{\"name\":\"Marker:Yellow\",\"element\":\"span\",\"styles\":{\"display\":\"inline\",\"background-color\":\"#FFFF8C\",\"width\":\"auto\"}},{\"name\":\"Marker:Green\",\"element\":\"span\",\"styles\":{\"display\":\"inline\",\"background-color\":\"#8CFF8C\",\"width\":\"auto\"}},{\"name\":\"ImageonLeft\",\"element\":\"img\",\"attributes\":{\"style\":\"padding:5px;margin-right:5px\",\"border\":\"2\",\"align\":\"left\"}},{\"name\":\"ImageonRight\",\"element\":\"img\",\"attributes\":{\"style\":\"padding:5px;margin-left:5px\",\"border\":\"2\",\"align\":\"right\"}},{\"name\":\"Clean\",\"element\":\"table\",\"styles\":{\"margin\":\"15px\",\"border-collapse\":\"collapse\",\"width\":\"480px\"},\"attributes\":{\"class\":\"jeClean\",\"cellpadding\":\"9\"}},{\"name\":\"Box\",\"element\":\"table\",\"styles\":{\"margin\":\"15px\",\"border-collapse\":\"collapse\",\"width\":\"480px\"},\"attributes\":{\"class\":\"jeBox\",\"cellpadding\":\"9\"}},{\"name\":\"SquareBulletedList\",\"element\":\"ul\",\"styles\":{\"list-style-type\":\"square\"}}]"))
                .append(";} catch (ex) {JEDITOR_CONFIGURATION_JIRA['JEDITOR_STYLES_CONFIG']=null;console.log('JEditor: config error in [JSDD].', ex);}\n");
        // Formats are an object keyed by an identifier, each with a display name and element,
        // unlike the styles array above.
        String formatDropdownConfig = commonCache.getCachedConfigByType("DROPDOWN_CONFIG_FORMAT");
        configuration.append("try{JEDITOR_CONFIGURATION_JIRA['JEDITOR_FORMAT_CONFIG']=").append(
                StringUtils.defaultIfBlank(formatDropdownConfig,
                        "{\"Basic\":{\"name\":\"Basic\",\"element\":\"p\"},\"Heading1\":{\"name\":\"Heading 1\",\"element\":\"h1\"},\"Heading2\":{\"name\":\"Heading 2\",\"element\":\"h2\"},\"Heading3\":{\"name\":\"Heading 3\",\"element\":\"h3\"},\"Heading4\":{\"name\":\"Heading 4\",\"element\":\"h4\"},\"Heading5\":{\"name\":\"Heading 5\",\"element\":\"h5\"},\"Heading6\":{\"name\":\"Heading 6\",\"element\":\"h6\"},\"Quote\":{\"name\":\"Quote\",\"element\":\"blockquote\",\"styles\":{\"color\":\"#707070\"}},\"Important\":{\"name\":\"Important\",\"element\":\"i\",\"styles\":{\"color\":\"#4F81BD\",\"font\":\"italic 12pt sans-serif\"}},\"Attention\":{\"name\":\"Attention\",\"element\":\"u\",\"styles\":{\"color\":\"#C0504D\",\"font\":\"small-caps 12pt sans-serif\"}},\"Capital\":{\"name\":\"Capital\",\"element\":\"b\",\"styles\":{\"font-family\":\"sans-serif\",\"text-transform\":\"uppercase\"}},\"pre\":{\"name\":\"Formatted\",\"element\":\"pre\"},\"deleted\":{\"name\":\"Deleted\",\"element\":\"del\"},\"small\":{\"name\":\"Small\",\"element\":\"small\",\"styles\":{\"color\":\"#707070\"}}}"))
                .append(";} catch (ex) {JEDITOR_CONFIGURATION_JIRA['JEDITOR_FORMAT_CONFIG']=null;console.log('JEditor: config error in [JFRMDD].', ex);}\n");
        // Font entries map the label shown to a CSS font-family list.
        String fontDropdownConfig = commonCache.getCachedConfigByType("DROPDOWN_CONFIG_FONT");
        configuration.append("try{JEDITOR_CONFIGURATION_JIRA['JEDITOR_FONT_CONFIG']=").append(
                StringUtils.defaultIfBlank(fontDropdownConfig,
                        "{\"Calibri\":\"Calibri, Candara, Segoe, sans-serif;\",\"Arial\":\"Arial, Helvetica, sans-serif;\",\"Comic Sans MS\":\"Comic Sans MS, cursive;\",\"Courier New\":\"Courier New, Courier, monospace;\",\"Georgia\":\"Georgia, serif;\",\"Lucida Sans Unicode\":\"Lucida Sans Unicode, Lucida Grande, sans-serif;\",\"Tahoma\":\"Tahoma, Geneva, sans-serif;\",\"Times New Roman\":\"Times New Roman, Times, serif;\",\"Trebuchet MS\":\"Trebuchet MS, Helvetica, sans-serif;\",\"Verdana\":\"Verdana, Geneva, sans-serif;\"}"))
                .append(";} catch (ex) {JEDITOR_CONFIGURATION_JIRA['JEDITOR_FONT_CONFIG']=null;console.log('JEditor: config error in [JFDD].', ex);}\n");
        // Font sizes map a number key to its point size, for example 12 to 12pt.
        String fontSizeDropdownConfig = commonCache.getCachedConfigByType("DROPDOWN_CONFIG_FONT_SIZE");
        configuration.append("try{JEDITOR_CONFIGURATION_JIRA['JEDITOR_FONT_SIZE_CONFIG']=").append(
                StringUtils.defaultIfBlank(fontSizeDropdownConfig,
                        "{\"8\":\"8pt\",\"9\":\"9pt\",\"10\":\"10pt\",\"11\":\"11pt\",\"12\":\"12pt\",\"14\":\"14pt\",\"16\":\"16pt\",\"18\":\"18pt\",\"20\":\"20pt\",\"22\":\"22pt\",\"24\":\"24pt\",\"26\":\"26pt\",\"28\":\"28pt\",\"36\":\"36pt\",\"48\":\"48pt\",\"72\":\"72pt\"}"))
                .append(";} catch (ex) {JEDITOR_CONFIGURATION_JIRA['JEDITOR_FONT_SIZE_CONFIG']=null;console.log('JEditor: config error in [JFSDD].', ex);}\n");
    }

    /**
     * Adds the full and mini toolbar button lists, with the same cache lookup, blank fallback and
     * per-entry try/catch as the dropdowns.
     */
    private void appendToolbarConfigs(StringBuilder configuration) {
        String fullToolbarConfig = commonCache.getCachedConfigByType("TOOLBAR_FULL");
        configuration.append("try{JEDITOR_CONFIGURATION_JIRA['JEDITOR_FULL_TOOLBAR_CONFIG']=").append(
                StringUtils.defaultIfBlank(fullToolbarConfig,
                        "[\"Undo\",\"Redo\",\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"Blockquote\",\"JustifyLeft\",\"JustifyCenter\",\"JustifyRight\",\"Find\",\"Code\",\"Maximize\",\"Source\",\"/\",\"RemoveFormat\",\"Bold\",\"Underline\",\"Italic\",\"TextColor\",\"BGColor\",\"Styles\",\"Format\",\"Templates\",\"Link\",\"Image\",\"Table\"]"))
                .append(";} catch (ex) {JEDITOR_CONFIGURATION_JIRA['JEDITOR_FULL_TOOLBAR_CONFIG']=null;console.log('JEditor: config error in [JTBF].', ex);}\n");
        String miniToolbarConfig = commonCache.getCachedConfigByType("TOOLBAR_MINI");
        configuration.append("try{JEDITOR_CONFIGURATION_JIRA['JEDITOR_MINI_TOOLBAR_CONFIG']=").append(
                StringUtils.defaultIfBlank(miniToolbarConfig,
                        "[\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"RemoveFormat\",\"Bold\",\"Italic\",\"Underline\",\"TextColor\",\"BGColor\",\"Format\",\"Image\",\"Link\",\"Table\",\"Templates\",\"Code\",\"Maximize\"]"))
                .append(";} catch (ex) {JEDITOR_CONFIGURATION_JIRA['JEDITOR_MINI_TOOLBAR_CONFIG']=null;console.log('JEditor: config error in [JTBM].', ex);}\n");
    }

    /**
     * Replace rules have no built-in default: when the JSON from PropertyUtils is blank only a log
     * line is written, so JEDITOR_REPLACE_RULES is left unset in the browser rather than set to
     * null.
     */
    private void appendReplaceRules(StringBuilder configuration) {
        String replaceRulesJsonString = PropertyUtils.getReplaceRulesJson(propertyService);
        if (StringUtils.isBlank(replaceRulesJsonString)) {
            configuration.append("console.log('JEditor: config error in [JRR]. The value is null or empty.');\n");
            return;
        }
        configuration.append("try{JEDITOR_CONFIGURATION_JIRA['JEDITOR_REPLACE_RULES']=").append(replaceRulesJsonString).append(";} catch (ex) {JEDITOR_CONFIGURATION_JIRA['JEDITOR_REPLACE_RULES']=null;console.log('JEditor: config error in [JRR].', ex);}\n");
    }

    /**
     * Turns one property into a line of script. A blank value yields only a console message naming
     * the key, leaving the key absent. Otherwise the value is written unquoted, so it must already
     * be script text such as a JSON literal; for key JEDITOR_X with value true the line is
     * try{JEDITOR_CONFIGURATION_JIRA['JEDITOR_X']=true;} followed by a catch that sets the key to
     * null and logs it.
     */
    private StringBuilder getJsonParameter(String key) {
        // strip escaped line breaks so the value fits on one line of script
        String value = propertyService.getTextProperty(key).replace("\\r", "").replace("\\n", "");
        // Checked after the stripping, so a value made only of escape sequences and spaces also
        // counts as blank.
        if (StringUtils.isBlank(value)) {
            return new StringBuilder().append("console.log('JEditor: config error in [").append(key).append("]. The value is null or empty.');\n");
        }
        return new StringBuilder().append("try{JEDITOR_CONFIGURATION_JIRA['").append(key).append("']=").append(value).append(";} catch (ex) {JEDITOR_CONFIGURATION_JIRA['").append(key).append("']=null;console.log('JEditor: config error in [").append(key).append("].', ex);}\n");
    }

}
