/*
 * Acts as a context provider that copies two SDCache entries into a fresh template context,
 * looking up the cache component on every call.
 */
package com.welsarix.jeditor.contextproviders;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.welsarix.jeditor.factories.SDCache;

import java.util.HashMap;
import java.util.Map;

public class AgentCommentSettings extends AbstractJiraContextProvider {
    /** {@inheritDoc} */
    @Override
    public Map getContextMap(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        SDCache cache = ComponentAccessor.getOSGiComponentInstanceOfType(SDCache.class);
        Map<String, Object> context = new HashMap<>();
        // The "agentComments" entry keeps its cache key as its context name, while the cache's
        // "settings" entry is exposed to templates as jeditorSdSettings.
        context.put("agentComments", cache.getCachedConfigByType("agentComments"));
        context.put("jeditorSdSettings", cache.getCachedConfigByType("settings"));
        return context;
    }
}
