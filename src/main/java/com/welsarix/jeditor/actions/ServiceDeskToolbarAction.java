/*
 * Serves the data for an admin page, reachable only by GET, that lists service desk toolbars and
 * the items configured in each one. A toolbar's config is a JSON array, which is parsed into Item
 * objects (an enabled flag and a name). A toolbar name that cannot be found falls back to the
 * toolbar named "Default", which is created if it does not exist yet.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginState;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbar;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarService;

import java.util.List;

import javax.inject.Inject;

@SupportedMethods(RequestMethod.GET)
@AdminOnly
@SuppressWarnings({ "unused", "RedundantSuppression" })
public class ServiceDeskToolbarAction extends AdminBaseAction
{
    private final PluginAccessor pluginAccessor;
    private final SdToolbarService sdToolbarService;

    @Inject
    public ServiceDeskToolbarAction(PluginAccessor pluginAccessor, SdToolbarService sdToolbarService)
    {
        this.pluginAccessor = pluginAccessor;
        this.sdToolbarService = sdToolbarService;
    }

    @Override
    public String doDefault()
    {
        // Just selects the success view; the view pulls data through the getters.
        return SUCCESS;
    }

    public boolean isServiceDeskEnabled()
    {
        // Gives true only for an installed plugin in the ENABLED state; a missing plugin gives
        // false.
        Plugin plugin = pluginAccessor.getPlugin("com.atlassian.servicedesk");
        if (plugin != null)
        {
            return plugin.getPluginState() == PluginState.ENABLED;
        }
        return false;
    }

    // Unlike the scheme page's Toolbar, this holder also carries the raw JSON config string.
    public static class ProxyToolbar
    {
        public int id;
        public String name;
        public String config;

        public ProxyToolbar(int id, String name, String config)
        {
            this.id = id;
            this.name = name;
            this.config = config;
        }

        public int getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public String getConfig()
        {
            return config;
        }
    }

    public List<ProxyToolbar> getToolbars()
    {
        List<ProxyToolbar> toolbars = Lists.newArrayList();
        for (SdToolbar sdToolbar : sdToolbarService.getAll())
        {
            ProxyToolbar toolbar = new ProxyToolbar(sdToolbar.getID(), sdToolbar.getName(), sdToolbar.getConfig());
            toolbars.add(toolbar);
        }
        return toolbars;
    }

    public static class Item
    {
        public boolean enabled;
        public String name;

        public Item(boolean enabled, String name)
        {
            this.enabled = enabled;
            this.name = name;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public String getName()
        {
            return name;
        }
    }

    public List<Item> getToolbarItems(String toolbarName)
    {
        SdToolbar sdToolbar = getToolbarByName(toolbarName);
        String config = sdToolbar.getConfig();
        // The config must be a JSON array of objects with enabled and name fields; for example,
        // [{"enabled":true,"name":"bold"}] gives one enabled Item named "bold".
        Item[] items = new Gson().fromJson(config, Item[].class);
        return Lists.newArrayList(items);
    }

    private SdToolbar getToolbarByName(String toolbarName)
    {
        // An unknown name recurses once with "Default". If "Default" is missing too, createDefault
        // makes it, so a call does at most two lookups and one creation.
        SdToolbar sdToolbar = sdToolbarService.getByName(toolbarName);
        if (sdToolbar == null)
        {
            if (toolbarName.equals("Default"))
            {
                return sdToolbarService.createDefault();
            }
            else
            {
                return getToolbarByName("Default");
            }
        }
        return sdToolbar;
    }
}
