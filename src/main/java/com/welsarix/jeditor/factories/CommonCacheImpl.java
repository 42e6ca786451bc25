/*
 * Serves the editor's shared settings as JSON text from one cluster cache keyed by a config type
 * name. A call to getCachedConfigByType goes to the cache; on a miss the inner loader calls
 * loadConfigByType, which reads the matching service and falls back to a built-in JSON default
 * when the stored value is blank. The result stays cached until it expires or until reset or
 * resetOne drops it, so callers that change stored settings need to call one of those before new
 * values are seen.
 */
package com.welsarix.jeditor.factories;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.jira.component.ComponentAccessor;
import com.welsarix.jeditor.ao.configuration.advanced.AdvancedService;
import com.welsarix.jeditor.ao.configuration.dropdowns.DropdownsService;
import com.welsarix.jeditor.ao.configuration.pastefilter.PasteFilterService;
import com.welsarix.jeditor.ao.configuration.toolbar.ToolbarService;
import com.welsarix.jeditor.utils.AdvancedUtils;
import com.welsarix.jeditor.utils.DropdownsUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class CommonCacheImpl implements CommonCache {

    /**
     * Maps a type name such as "TOOLBAR_MINI" to the JSON text for it; the loader fills it and the
     * reset methods empty it.
     */
    private final Cache<String, String> commonCache;
    private final DropdownsService dropdownsService;
    private final ToolbarService toolbarService;
    private final AdvancedService advancedService;
    private final PasteFilterService pasteFilterService;

    public CommonCacheImpl(DropdownsService dropdownsService,
                           ToolbarService toolbarService,
                           AdvancedService advancedService,
                           PasteFilterService pasteFilterService) {
        this.dropdownsService = dropdownsService;
        this.toolbarService = toolbarService;
        this.advancedService = advancedService;
        this.pasteFilterService = pasteFilterService;

        // The cache manager is looked up through the static component accessor rather than passed
        // in, so that accessor must be ready when this object is constructed.
        CacheManager cacheManager = ComponentAccessor.getComponent(CacheManager.class);

        // The cache name is built from this class name. The remote settings with replication by
        // copy spread loaded values across cluster nodes, and an entry is evicted after 168 hours
        // (one week) with no reads.
        this.commonCache = cacheManager.getCache(this.getClass().getName() + ".commonSettingsCache",
                new CommonCacheLoader(),
                new CacheSettingsBuilder().
                        remote().
                        replicateViaCopy().
                        // 1 week
                        expireAfterAccess(168, TimeUnit.HOURS)
                        .build()
        );
    }

    /**
     * The cache calls load once per missing key and stores what it returns. Because the result is
     * marked non-null, each branch of loadConfigByType ends in a literal, a non-null default or a
     * utility result.
     */
    private class CommonCacheLoader implements CacheLoader<String, String> {
        @Nonnull
        @Override
        public String load(@Nonnull final String type) {
            return loadConfigByType(type);
        }
    }

    /**
     * Chooses the source first by prefix and then by exact key. Unknown dropdown keys yield an
     * error message, unknown toolbar keys yield "[]", and any other unknown key yields "". Each
     * result is cached like a real value. For example, "DROPDOWN_CONFIG_FONT" with a blank stored
     * font config returns the built-in font map below.
     */
    private String loadConfigByType(String type) {
        // Checking the prefix before the exact names routes a key such as "DROPDOWN_CONFIG_X" to
        // the dropdown error message instead of the final empty-string branch.
        if (type.startsWith("DROPDOWN_CONFIG_")) {
            switch (type) {

                case "DROPDOWN_CONFIG_FONT":
                    String fontConfig = dropdownsService.getDropdownsConfig().getFontConfig();
                    // defaultIfBlank replaces a null, empty or whitespace-only stored value with a
                    // JSON object that maps each font label to a CSS font-family list.
                    return StringUtils.defaultIfBlank(fontConfig,
                            "{\"Calibri\":\"Calibri, Candara, Segoe, sans-serif;\",\"Arial\":\"Arial, Helvetica, sans-serif;\",\"Comic Sans MS\":\"Comic Sans MS, cursive;\",\"Courier New\":\"Courier New, Courier, monospace;\",\"Georgia\":\"Georgia, serif;\",\"Lucida Sans Unicode\":\"Lucida Sans Unicode, Lucida Grande, sans-serif;\",\"Tahoma\":\"Tahoma, Geneva, sans-serif;\",\"Times New Roman\":\"Times New Roman, Times, serif;\",\"Trebuchet MS\":\"Trebuchet MS, Helvetica, sans-serif;\",\"Verdana\":\"Verdana, Geneva, sans-serif;\"}");

                case "DROPDOWN_CONFIG_FONT_SIZE":
                    String fontSizeConfig = dropdownsService.getDropdownsConfig().getFontSizeConfig();
                    // The fallback maps each size label to the same number in points, for example
                    // "12" to "12pt".
                    return StringUtils.defaultIfBlank(fontSizeConfig,
                            "{\"8\":\"8pt\",\"9\":\"9pt\",\"10\":\"10pt\",\"11\":\"11pt\",\"12\":\"12pt\",\"14\":\"14pt\",\"16\":\"16pt\",\"18\":\"18pt\",\"20\":\"20pt\",\"22\":\"22pt\",\"24\":\"24pt\",\"26\":\"26pt\",\"28\":\"28pt\",\"36\":\"36pt\",\"48\":\"48pt\",\"72\":\"72pt\"}");

                case "DROPDOWN_CONFIG_FORMAT":
                    String formatConfig = dropdownsService.getDropdownsConfig().getFormatConfig();
                    // The fallback is a JSON object of named formats, each with an HTML element
                    // and, for some, inline styles.
                    return StringUtils.defaultIfBlank(formatConfig,
                            "{\"Basic\":{\"name\":\"Basic\",\"element\":\"p\"},\"Heading1\":{\"name\":\"Heading 1\",\"element\":\"h1\"},\"Heading2\":{\"name\":\"Heading 2\",\"element\":\"h2\"},\"Heading3\":{\"name\":\"Heading 3\",\"element\":\"h3\"},\"Heading4\":{\"name\":\"Heading 4\",\"element\":\"h4\"},\"Heading5\":{\"name\":\"Heading 5\",\"element\":\"h5\"},\"Heading6\":{\"name\":\"Heading 6\",\"element\":\"h6\"},\"Quote\":{\"name\":\"Quote\",\"element\":\"blockquote\",\"styles\":{\"color\":\"#707070\"}},\"Important\":{\"name\":\"Important\",\"element\":\"i\",\"styles\":{\"color\":\"#4F81BD\",\"font\":\"italic 12pt sans-serif\"}},\"Attention\":{\"name\":\"Attention\",\"element\":\"u\",\"styles\":{\"color\":\"#C0504D\",\"font\":\"small-caps 12pt sans-serif\"}},\"Capital\":{\"name\":\"Capital\",\"element\":\"b\",\"styles\":{\"font-family\":\"sans-serif\",\"text-transform\":\"uppercase\"}},\"pre\":{\"name\":\"Formatted\",\"element\":\"pre\"},\"deleted\":{\"name\":\"Deleted\",\"element\":\"del\"},\"small\":{\"name\":\"Small\",\"element\":\"small\",\"styles\":{\"color\":\"#707070\"}}}");

                case "DROPDOWN_CONFIG_STYLE":
                    String styleConfig = dropdownsService.getDropdownsConfig().getStyleConfig();
                    // Unlike the other dropdown defaults, this fallback is a JSON array of style
                    // entries, each with a name, an element and optional styles and attributes.
                    return StringUtils.defaultIfBlank(styleConfig,
                            "[{\"name\":\"Info\",\"element\":\"div\",\"styles\":{\"background-color\":\"#E0EFFF\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #9EB6D4\"},\"attributes\":{\"class\":\"jePanel_info\"}},{\"name\":\"Warning\",\"element\":\"div\",\"styles\":{\"background-color\":\"#FFE1E0\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #D4A19E\"},\"attributes\":{\"class\":\"jePanel_warning\"}},{\"name\":\"Idea\",\"element\":\"div\",\"styles\":{\"background-color\":\"#FFFDE0\",\"padding\":\".5em 1em .5em 2.5em\",\"border\":\"1px solid #D4D39E\"},\"attributes\":{\"class\":\"jePanel_idea\"}},{\"name\":\"Grey\",\"element\":\"div\",\"styles\":{\"background-color\":\"#ECECEC\",\"padding\":\".5em 1em .5em 1em\",\"border\":\"1px solid #B4B4B4\"},\"attributes\":{\"class\":\"jePanel_grey\"}},{\"name\":\"Dashed\",\"element\":\"div\",\"styles\":{\"padding\":\".5em 1em .5em 1em\",\"border\":\"1px dashed #B4B4B4\"},\"attributes\":{\"class\":\"jePanel_dashed\"}},{\"name\":\"Preformatted\",\"element\":\"pre\",\"styles\":{\"background-color\":\"#F7F7F7\",\"border\":\"1px solid #D7D7D7\",\"padding\":\".5em 1em .5em 1em\"}},{\"name\":\"Marker:Yellow\",\"element\":\"span\",\"styles\":{\"display\":\"inline\",\"background-color\":\"#FFFF8C\",\"width\":\"auto\"}},{\"name\":\"Marker:Green\",\"element\":\"span\",\"styles\":{\"display\":\"inline\",\"background-color\":\"#8CFF8C\",\"width\":\"auto\"}},{\"name\":\"ImageonLeft\",\"element\":\"img\",\"attributes\":{\"style\":\"padding:5px;margin-right:5px\",\"border\":\"2\",\"align\":\"left\"}},{\"name\":\"ImageonRight\",\"element\":\"img\",\"attributes\":{\"style\":\"padding:5px;margin-left:5px\",\"border\":\"2\",\"align\":\"right\"}},{\"name\":\"Clean\",\"element\":\"table\",\"styles\":{\"margin\":\"15px\",\"border-collapse\":\"collapse\",\"width\":\"480px\"},\"attributes\":{\"class\":\"jeClean\",\"cellpadding\":\"9\"}},{\"name\":\"Box\",\"element\":\"table\",\"styles\":{\"margin\":\"15px\",\"border-collapse\":\"collapse\",\"width\":\"480px\"},\"attributes\":{\"class\":\"jeBox\",\"cellpadding\":\"9\"}},{\"name\":\"SquareBulletedList\",\"element\":\"ul\",\"styles\":{\"list-style-type\":\"square\"}}]");

                default:
                    // The returned message is stored under the unknown key, so later calls get the
                    // same text until that key is reset or expires.
                    return DropdownsUtils.Errors.getUnknownTypeErrorMessage(type);
            }
        } else if (type.startsWith("TOOLBAR_")) {
            switch (type) {

                case "TOOLBAR_FULL":
                    String fullToolbarConfig = toolbarService.getFullToolbar().getConfig();
                    // The fallback is a JSON array of toolbar item names.
                    return StringUtils.defaultIfBlank(fullToolbarConfig,
                            "[\"Undo\",\"Redo\",\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"Blockquote\",\"JustifyLeft\",\"JustifyCenter\",\"JustifyRight\",\"Find\",\"Code\",\"Maximize\",\"Source\",\"/\",\"RemoveFormat\",\"Bold\",\"Underline\",\"Italic\",\"TextColor\",\"BGColor\",\"Styles\",\"Format\",\"Templates\",\"Link\",\"Image\",\"Table\"]");

                case "TOOLBAR_MINI":
                    String miniToolbarConfig = toolbarService.getMiniToolbar().getConfig();
                    return StringUtils.defaultIfBlank(miniToolbarConfig,
                            "[\"NumberedList\",\"BulletedList\",\"Outdent\",\"Indent\",\"RemoveFormat\",\"Bold\",\"Italic\",\"Underline\",\"TextColor\",\"BGColor\",\"Format\",\"Image\",\"Link\",\"Table\",\"Templates\",\"Code\",\"Maximize\"]");

                default:
                    // An unrecognised toolbar key gives an empty JSON array, not an error message.
                    return "[]";
            }
        } else if (type.equals("ADVANCED_ALL_PARAMS")) {
            Map<String, String> paramsMap = advancedService.getAllParamsMap();
            // An empty map returns "{}" directly and skips the converter.
            if (paramsMap.isEmpty()) {
                return "{}";
            } else {
                return AdvancedUtils.Convertors.mapToJson(paramsMap);
            }
        } else if (type.equals("ADVANCED_SD_PARAMS")) {
            // Same handling as the branch above, but over the Sd params map.
            Map<String, String> paramsMap = advancedService.getSdParamsMap();
            if (paramsMap.isEmpty()) {
                return "{}";
            } else {
                return AdvancedUtils.Convertors.mapToJson(paramsMap);
            }
        } else if (type.equals("PASTE_FILTER_JSON")) {
            String pasteFilterJson = pasteFilterService.getPasteFilterJson();
            // The fallback paste filter is a JSON object keyed by tag name, with "*" covering
            // every tag.
            return StringUtils.defaultIfBlank(pasteFilterJson,
                    "{\"*\": {\"background-color\": [\"rgb(255, 255, 255)\",\"white\"],\"background\": [\"white\"],\"color\": [\"JIRA_DEFAULT\"],\"font-family\": [\"JIRA_DEFAULT\"],\"font-size\": [\"JIRA_DEFAULT\"],\"font-weight\": [\"400\"],\"text-transform\": [\"none\"],\"*\": [\"normal\",\"initial\",\"inherit\",\"unset\",\"0px\"],\"letter-spacing\": \"*\",\"line-height\": \"*\",\"outline\": \"*\",\"orphans\": \"*\",\"widows\": \"*\"},\"p\": {\"margin-top\": \"10px\"},\"span\": {\"display\": \"inline\",\"font-family\": \"*\",\"float\": \"*\",\"text-align\": \"*\"},\"blockquote\": {\"border\": \"currentcolor\"},\"ul\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"ol\": {\"margin-top\": \"10px\",\"margin-bottom\": \"10px\"},\"a\": {\"text-decoration\": [\"underline\",\"none\"],\"cursor\": \"*\"},\"br\": {\"*\": \"*\"}}");
        } else {
            // Any key that matches no branch caches an empty string.
            return "";
        }
    }

    @Override
    public String getCachedConfigByType(String type) {
        // On a miss this goes through the loader, so the first call for a key reads the services
        // and later calls are served from the cache.
        return commonCache.get(type);
    }

    @Override
    public void reset() {
        // Drops every key, so the next lookup of each type reloads it from its service.
        this.commonCache.removeAll();
    }

    @Override
    public void resetOne(String type) {
        // Drops only the given key; the other cached types keep their values.
        this.commonCache.remove(type);
    }
}
