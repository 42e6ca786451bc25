/*
 * Acts as a context provider that puts three SDCache entries into the template context.
 * fieldSchemes and toolbars go in as they are. The comma-separated templates id list is passed to
 * buildTemplatesJson, which removes repeated ids through getUniqueIdList. It then looks up each
 * template body through the PropertyService taken from Origin's singleton.
 */
package com.welsarix.jeditor.contextproviders;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.factories.CommonCache;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.SDCache;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CustomerPortalSettings extends AbstractJiraContextProvider {
    /** {@inheritDoc} */
    @Override
    public Map getContextMap(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        SDCache sdCache = ComponentAccessor.getOSGiComponentInstanceOfType(SDCache.class);
        CommonCache commonCache = ComponentAccessor.getOSGiComponentInstanceOfType(CommonCache.class);

        Map<String, Object> context = new HashMap<>();
        context.put("fieldSchemes", sdCache.getCachedConfigByType("fieldSchemes"));
        context.put("toolbars", sdCache.getCachedConfigByType("toolbars"));
        context.put("templates", buildTemplatesJson(sdCache.getCachedConfigByType("templates")));
        return context;
    }

    /**
     * For example, "a,b,a,NONE" yields {"a":"…","b":"…"} with a comma and newline between the two
     * entries; ids equal to "none" in any letter case are dropped, and an empty list yields {}.
     */
    private String buildTemplatesJson(String templates) {
        PropertyService propertyService = Origin.getInstance().getPropertyService();
        List<String> ids = getUniqueIdList(templates);

        StringBuilder output = new StringBuilder();
        output.append('{');
        for (String id : ids) {
            if (id.equalsIgnoreCase("none")) {
                continue;
            }
            // Adds a separator before every entry but the first, so a skipped last id leaves none.
            if (output.length() > 1) {
                output.append(',').append('\n');
            }
            output.append('"').append(id).append('"').append(':').append('"')
                    .append(getTemplateBody(propertyService, id)).append('"');
        }
        output.append('}');
        return output.toString();
    }

    /**
     * An unknown id gets an inline error message as its body instead of failing, so one bad id
     * does not stop the other templates from rendering.
     */
    private String getTemplateBody(PropertyService propertyService, String id) {
        if (propertyService.getProperty(id) != null) {
            return propertyService.getProperty(id).getValue();
        }
        return "Template error: requested template [" + id + "] doesn't exist";
    }

    private List<String> getUniqueIdList(String templates) {
        // StringUtils.split drops empty tokens, so "a,,b" gives a and b; ids keep the order in
        // which they first appear, and repeats are discarded.
        String[] ids = StringUtils.split(templates, ',');

        List<String> uniqueIds = Lists.newArrayList();

        for (String id : ids) {
            if (!uniqueIds.contains(id)) {
                uniqueIds.add(id);
            }
        }

        return uniqueIds;
    }
}
