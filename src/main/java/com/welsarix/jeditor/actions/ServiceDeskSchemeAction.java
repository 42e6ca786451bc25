/*
 * Serves the data for an admin page, reachable only by GET, that lists service desk schemes next
 * to the toolbars and templates they refer to. doDefault does no work, so the view pulls
 * everything through the getters. Scheme and toolbar records are copied into small holder objects.
 * Stored toolbar and template IDs are turned back into display names, with placeholder text when a
 * lookup fails. Templates come from the property service as properties of type "template", and
 * their labels go through the inherited decode.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginState;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.ao.servicedesk.scheme.Scheme;
import com.welsarix.jeditor.ao.servicedesk.scheme.SchemeService;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbar;
import com.welsarix.jeditor.ao.servicedesk.toolbar.SdToolbarService;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.util.List;

import javax.inject.Inject;

@SupportedMethods(RequestMethod.GET)
@AdminOnly
@SuppressWarnings({ "unused", "RedundantSuppression" })
public class ServiceDeskSchemeAction extends AdminBaseAction
{
    private final PluginAccessor pluginAccessor;
    private final SdToolbarService sdToolbarService;
    private final SchemeService schemeService;
    private final PropertyService propertyService;

    @Inject
    public ServiceDeskSchemeAction(PluginAccessor pluginAccessor, SdToolbarService sdToolbarService, SchemeService schemeService)
    {
        this.pluginAccessor = pluginAccessor;
        this.sdToolbarService = sdToolbarService;
        this.schemeService = schemeService;
        // The property service is not injected but taken from the Origin singleton, so Origin must
        // be ready before this action is built.
        this.propertyService = Origin.getInstance().getPropertyService();
    }

    @Override
    public String doDefault()
    {
        // Just selects the success view; nothing is loaded here, because each getter queries its
        // service when the view calls it.
        return SUCCESS;
    }

    public boolean isServiceDeskEnabled()
    {
        // Gives true only when the service desk plugin is installed and in the ENABLED state; a
        // plugin that is missing (null) or disabled gives false.
        Plugin plugin = pluginAccessor.getPlugin("com.atlassian.servicedesk");
        if (plugin != null)
        {
            return plugin.getPluginState() == PluginState.ENABLED;
        }
        return false;
    }

    /*
      SERVICE DESK SCHEMES
     */

    public static class ProxyScheme
    {
        /**
         * Holds one Scheme's ID and its string references to portal, request type, field, toolbar
         * and template, copied as plain fields for the view.
         */
        public int id;
        public String portalId;
        public String requestTypeId;
        public String fieldId;
        public String toolbarId;
        public String templateId;

        public ProxyScheme(int id, String portalId, String requestTypeId, String fieldId, String toolbarId, String templateId)
        {
            this.id = id;
            this.portalId = portalId;
            this.requestTypeId = requestTypeId;
            this.fieldId = fieldId;
            this.toolbarId = toolbarId;
            this.templateId = templateId;
        }

        public int getId()
        {
            return id;
        }

        public String getPortalId()
        {
            return portalId;
        }

        public String getRequestTypeId()
        {
            return requestTypeId;
        }

        public String getFieldId()
        {
            return fieldId;
        }

        public String getToolbarId()
        {
            return toolbarId;
        }

        public String getTemplateId()
        {
            return templateId;
        }
    }

    public List<ProxyScheme> getSchemes()
    {
        // Builds one ProxyScheme per stored scheme, in the order getAll returns them; with no
        // schemes stored this is an empty list.
        List<ProxyScheme> schemes = Lists.newArrayList();
        for (Scheme sdScheme : schemeService.getAll())
        {
            schemes.add(new ProxyScheme(sdScheme.getID(), sdScheme.getPortalId(), sdScheme.getRequestTypeId(), sdScheme.getFieldId(), sdScheme.getToolbarId(), sdScheme.getTemplateId()));
        }
        return schemes;
    }

    /*
      TOOLBARS
     */

    public static class Toolbar
    {
        /**
         * Carries only ID and name for choosing a toolbar; the toolbar's config is not copied
         * here.
         */
        public int id;
        public String name;

        public Toolbar(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public int getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }
    }

    public List<Toolbar> getToolbars()
    {
        List<Toolbar> toolbars = Lists.newArrayList();
        for (SdToolbar sdToolbar : sdToolbarService.getAll())
        {
            Toolbar toolbar = new Toolbar(sdToolbar.getID(), sdToolbar.getName());
            toolbars.add(toolbar);
        }
        return toolbars;
    }

    public String getToolbarNameById(String id)
    {
        SdToolbar sdToolbar = sdToolbarService.getById(id);
        if (sdToolbar != null)
        {
            return sdToolbar.getName();
        }
        // A toolbar that is not found gives placeholder text instead of null; for example, id "7"
        // gives "TOOLBAR 7 NOT FOUND".
        return "TOOLBAR " + id + " NOT FOUND";
    }

    /*
      TEMPLATES
     */

    public String getTemplateNameById(String id)
    {
        // "none" matches in any case, so "NONE" also gives "None", and no property lookup follows;
        // a null id throws NullPointerException here.
        if (id.equalsIgnoreCase("none"))
        {
            return "None";
        }
        JEditorProperty template = propertyService.getProperty(id);
        if (template != null)
        {
            return decode(template.getLabel());
        }
        // A template that is not found gives placeholder text; for example, id "t1" gives
        // "TOOLBAR"-style "TEMPLATE t1 NOT FOUND".
        return "TEMPLATE " + id + " NOT FOUND";
    }

    // This is an inner class, not a static one like the other holders, so each instance is tied to
    // an action instance.
    public class Template
    {
        public String id;
        public String name;

        public Template(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }
    }

    public List<Template> getTemplates()
    {
        // Each template's id is the property name and its display name is the decoded label.
        List<JEditorProperty> properties = propertyService.getPropertiesByType("template");
        List<Template> templates = Lists.newArrayList();
        for (JEditorProperty property : properties)
        {
            String id = property.getName();
            String name = decode(property.getLabel());
            Template template = new Template(id, name);
            templates.add(template);
        }
        return templates;
    }
}
