/*
 * Serves general editor settings as strings from a cluster-wide Atlassian cache keyed by setting
 * name. Each miss runs the inner loader, which reads the current settings record from
 * SettingsService and converts the one field that the key names. Values expire seventy-two hours
 * after their last access. reset clears all keys, so every setting is read again on its next
 * request.
 */
package com.welsarix.jeditor.factories;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.jira.component.ComponentAccessor;
import com.welsarix.jeditor.ao.configuration.settings.Settings;
import com.welsarix.jeditor.ao.configuration.settings.SettingsService;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class SettingsCacheImpl implements SettingsCache
{
    /**
     * Holds one entry per setting name; each key is loaded on its own miss, not in a batch.
     */
    private final Cache<String, String> settingsCache;
    private final SettingsService settingsService;

    public SettingsCacheImpl(SettingsService settingsService)
    {
        CacheManager cacheManager = ComponentAccessor.getComponent(CacheManager.class);

        // remote() and replicateViaCopy() make the cache cluster-wide with copied values; the
        // seventy-two hour limit counts from the last access, not from loading.
        this.settingsCache = cacheManager.getCache(getClass().getName() + ".settingsCache",
                new SettingsCacheImpl.SettingsCacheLoader(),
                new CacheSettingsBuilder().remote().replicateViaCopy().expireAfterAccess(72, TimeUnit.HOURS).build());

        this.settingsService = settingsService;
    }

    /**
     * Hands a missing key to loadConfigByType; the returned string is stored under that key.
     */
    private class SettingsCacheLoader implements CacheLoader<String, String>
    {
        @Nonnull
        @Override
        public String load(@Nonnull String type)
        {
            return SettingsCacheImpl.this.loadConfigByType(type);
        }
    }

    private String loadConfigByType(String type)
    {
        // The full settings record is fetched on every miss even though only one field is
        // returned, so loading N different keys makes N service calls.
        Settings settings = this.settingsService.getSettings();

        switch (type)
        {
            // String.valueOf renders numbers and flags as text, e.g. a width of 800 becomes "800"
            // and a true flag becomes "true".
            case "EDITABLE_WIDTH":           return String.valueOf(settings.getEditableWidth());
            case "EDITABLE_HEIGHT":          return String.valueOf(settings.getEditableHeight());
            case "AUTOGROW":                 return String.valueOf(settings.isAutogrow());
            case "AUTOGROW_MAX":             return String.valueOf(settings.getAutogrowMax());
            // Text settings such as the language, the filename format and the import event are
            // returned as the service gives them, without conversion.
            case "EDITOR_LANG":              return settings.getEditorLang();
            case "RTL":                      return String.valueOf(settings.isRTL());
            case "DIR_AUTO":                 return String.valueOf(settings.isDirAuto());
            case "REDLINE_BTN":              return String.valueOf(settings.isRedline());
            case "TOOLBAR_SWITCH_BTN":       return String.valueOf(settings.isToolbarSwitch());
            case "WIKI_MODE_BTN":            return String.valueOf(settings.isWikiModeBtn());
            case "LINE_BREAKS":              return String.valueOf(settings.isLineBreaks());
            case "SPELLCHECKER":             return String.valueOf(settings.isSpellchecker());
            case "RESIZE_TABLE":             return String.valueOf(settings.isResizeTable());
            case "DROP_PASTED_STYLES":       return String.valueOf(settings.isDropPastedStyles());
            case "PASTE_TABLE_AS_IMAGE":     return String.valueOf(settings.isPasteTableAsImage());
            case "SENSE_INLINE_EDIT":        return String.valueOf(settings.isSenseInlineEdit());
            case "AUTO_INIT_HTML":           return String.valueOf(settings.isAutoInitHtml());
            case "ALLOW_OUTER_UPDATES":      return String.valueOf(settings.isAllowOuterUpdates());
            case "DROP_STYLE_TAGS":          return String.valueOf(settings.isDropStyleTags());
            case "REMOVE_QUOTES":            return String.valueOf(settings.isRemoveQuotes());
            case "QUOTE_REGEXP":             return String.valueOf(settings.getQuoteRegexp());
            case "RENDER_WIKI_AS_TEXT":      return String.valueOf(settings.isRenderWikiAsText());
            case "LEAN_FORMATTING":          return String.valueOf(settings.isLeanFormatting());
            case "GLOBAL_WIKI_MODE":         return String.valueOf(settings.isGlobalWikiMode());
            case "ATTACH_UPLOADS":           return String.valueOf(settings.isAttachUploads());
            case "USE_JIRA_LINKS":           return String.valueOf(settings.isUseJiraLinks());
            case "FILENAME_FORMAT":          return settings.getFilenameFormat();
            case "IMAGE_WIDTH":              return String.valueOf(settings.getImageWidth());
            case "IMAGE_SHADOW":             return String.valueOf(settings.isImageShadow());
            case "AUTOLINKING":              return String.valueOf(settings.isAutolinking());
            case "AUTOLINK_TYPE":            return String.valueOf(settings.getAutolinkType());
            case "PREPOPULATE_ALL":          return String.valueOf(settings.isPrepopulateAll());
            case "PREPOPULATE_BLANK":        return String.valueOf(settings.isPrepopulateBlank());
            case "IMPORT_COMMENT_EVENT":     return settings.getImportCommentEvent();
            case "FILTER_MENTIONS":          return String.valueOf(settings.isFilterMentions());
            case "PATH_TO_MATHJAX":          return String.valueOf(settings.getPathToMathjax());
            case "DEFAULT_FONT_CSS":         return String.valueOf(settings.getDefaultFontCss());
            case "CONFIRM_EXT_LINKS":        return String.valueOf(settings.isConfirmExtLinks());
            // A name not listed here gives an empty string, which is cached like a real value.
            default:                return "";
        }
    }

    @Override
    public String getCachedConfigByType(String type)
    {
        // Returns the stored value, or loads it through SettingsCacheLoader when the key is not
        // present.
        return this.settingsCache.get(type);
    }

    @Override
    public void reset()
    {
        // Drops all setting entries together, so the next read of each key reloads from
        // SettingsService.
        this.settingsCache.removeAll();
    }
}
