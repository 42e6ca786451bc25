/*
 * Serves Service Desk editor configuration as text, keyed by a type name, from a cluster-wide
 * Atlassian cache. A caller asks getCachedConfigByType for a key. On a miss the cache runs the
 * inner loader, which passes the key to loadConfigByType. That method picks one of four services,
 * reads its records and renders them through one of the builder methods. An entry expires twelve
 * hours after its last access, and reset empties the whole cache, so a later change in the
 * services shows up only after expiry or reset.
 */
package com.welsarix.jeditor.factories;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.jira.component.ComponentAccessor;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentComment;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentCommentService;
import com.welsarix.jeditor.ao.servicedesk.scheme.Scheme;
import com.welsarix.jeditor.ao.servicedesk.scheme.SchemeService;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettings;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettingsService;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbar;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.json.Json;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang3.StringUtils;

public class SDCacheImpl implements SDCache
{
    /**
     * Keys are type names such as "toolbars", and values are the strings rendered by
     * loadConfigByType.
     */
    private final Cache<String, String> sdCache;
    private final SdToolbarService sdToolbarService;
    private final SchemeService schemeService;
    private final AgentCommentService agentCommentService;
    private final SdSettingsService settingsService;

    public SDCacheImpl(SdToolbarService sdToolbarService, SchemeService schemeService, AgentCommentService agentCommentService, SdSettingsService settingsService)
    {
        // The CacheManager comes from the component accessor, and the cache name is derived from
        // this class, so every lookup reaches the same named cache.
        CacheManager cacheManager = ComponentAccessor.getComponent(CacheManager.class);

        // remote() with replicateViaCopy() makes the cache cluster-wide, with values copied
        // between nodes, and an entry is dropped twelve hours after its last access.
        this.sdCache = cacheManager.getCache(getClass().getName()+".sdCache",
            new SDCacheImpl.SDCacheLoader(),
            new CacheSettingsBuilder().remote().replicateViaCopy().expireAfterAccess(12, TimeUnit.HOURS).build());

        this.sdToolbarService = sdToolbarService;
        this.schemeService = schemeService;
        this.agentCommentService = agentCommentService;
        this.settingsService = settingsService;
    }

    /**
     * Bridges the cache to loadConfigByType; the cache calls load only for a key it does not hold
     * and stores whatever load returns.
     */
    private class SDCacheLoader implements CacheLoader<String, String>
    {
        @Nonnull
        @Override
        public String load(@Nonnull String type)
        {
            return SDCacheImpl.this.loadConfigByType(type);
        }
    }

    /**
     * Maps a type key to its rendered config; an unknown key yields "[]", which the cache then
     * keeps like any other value.
     */
    private String loadConfigByType(String type)
    {
        switch (type)
        {
            case "toolbars":
            {
                List<SdToolbar> sdToolbars = this.sdToolbarService.getAll();
                return buildJsonFromToolbars(sdToolbars);
            }
            case "fieldSchemes":
            {
                List<Scheme> schemes = this.schemeService.getAll();
                return buildJsonFromSchemes(schemes);
            }
            case "templates":
            {
                List<String> templateIds = this.schemeService.getAllTemplateIds();
                // Joins the ids with commas and no brackets, e.g. ids 3 and 7 give "3,7"; an empty
                // list gives an empty string.
                return StringUtils.join(templateIds, ',');
            }
            case "agentComments":
            {
                List<AgentComment> agentComments = this.agentCommentService.getAll();
                return buildJsonFromAgentComments(agentComments);
            }
            case "settings":
            {
                SdSettings settings = this.settingsService.getSettings();
                return buildsJsonFromSettings(settings);
            }
            default:
                return "[]";
        }
    }

    /**
     * Renders the toolbars as an object whose keys and values are both single-quoted, with each
     * config inserted unchanged and a comma and newline between entries, e.g. ids 1 and 2 give
     * {'1':'cfgA', then '2':'cfgB'}; an empty list gives {}.
     */
    private String buildJsonFromToolbars(List<SdToolbar> sdToolbars)
    {
        StringBuilder output = new StringBuilder();
        output.append('{');
        for(SdToolbar sdToolbar : sdToolbars)
        {
            output.append('\'').append(sdToolbar.getID()).append('\'').append(':').append('\'').append(sdToolbar.getConfig()).append('\'');
            // A separator is written unless this element's indexOf position is the last index, so
            // none follows the final entry.
            if (sdToolbars.indexOf(sdToolbar) != sdToolbars.size() - 1)
            {
                output.append(',').append('\n');
            }
        }
        output.append('}');

        return output.toString();
    }

    /**
     * Renders each scheme as a javax.json object and wraps them in a bracketed array with
     * comma-newline separators; an empty list gives [].
     */
    private String buildJsonFromSchemes(List<Scheme> schemes)
    {
        StringBuilder output = new StringBuilder();
        output.append('[');
        for(Scheme scheme : schemes)
        {
            JsonObjectBuilder builder = Json.createObjectBuilder()
                    .add("portalId", scheme.getPortalId())
                    .add("requestId", scheme.getRequestTypeId())
                    .add("fieldId", scheme.getFieldId())
                    .add("toolbarId", scheme.getToolbarId())
                    .add("templateId", scheme.getTemplateId());

            output.append(builder.build().toString());
            if (schemes.indexOf(scheme) != schemes.size() - 1)
            {
                output.append(',').append('\n');
            }
        }
        output.append(']');

        return output.toString();
    }

    private String buildJsonFromAgentComments(List<AgentComment> agentComments)
    {
        StringBuilder output = new StringBuilder();
        output.append('[');
        for(AgentComment agentComment : agentComments)
        {
            // The types value falls back to an empty string when absent, because javax.json's add
            // does not accept a null value.
            JsonObjectBuilder builder = Json.createObjectBuilder()
                    .add("portalId", agentComment.getPortalId())
                    .add("projectId", agentComment.getProjectId())
                    .add("allTypes", agentComment.isAllTypes())
                    .add("types", agentComment.getTypes() != null ? agentComment.getTypes() : "");

            output.append(builder.build().toString());
            if (agentComments.indexOf(agentComment) != agentComments.size() - 1)
            {
                output.append(',').append('\n');
            }
        }
        output.append(']');

        return output.toString();
    }

    /**
     * Writes the two flags with single-quoted keys, e.g.
     * {'enableAllAgentComments':true,'autoInit':false}.
     */
    private String buildsJsonFromSettings(SdSettings settings)
    {
        StringBuilder output = new StringBuilder();
        output.append('{')
            .append("'enableAllAgentComments':").append(settings.isEnableAllAgentComments()).append(',')
            .append("'autoInit':").append(settings.isAutoInit())
        .append('}');

        return output.toString();
    }

    @Override
    public String getCachedConfigByType(String type)
    {
        // Returns the stored text, loading it first through SDCacheLoader when the key is absent.
        return this.sdCache.get(type);
    }

    @Override
    public void reset()
    {
        // Clears every key at once, so the next read of each type reloads from its service.
        this.sdCache.removeAll();
    }
}
