/*
 * Acts as a context provider that exposes the templates token cached in ProjectSettingsCache as
 * jeditorTemplatesToken, with a fallback for anonymous requests.
 */
package com.welsarix.jeditor.contextproviders;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.welsarix.jeditor.factories.ProjectSettingsCache;

import java.util.HashMap;
import java.util.Map;

public class ProjectLevelSettings extends AbstractJiraContextProvider {
    public Map getContextMap(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        ProjectSettingsCache cache = ComponentAccessor.getOSGiComponentInstanceOfType(ProjectSettingsCache.class);
        Map<String, Object> context = new HashMap<>();
        // Anonymous requests get the four-letter string "null" rather than a Java null, so the key
        // is present with text even when no user is logged in.
        if (applicationUser != null) {
            context.put("jeditorTemplatesToken", cache.getCachedConfigByType("templates-token"));
        } else {
            context.put("jeditorTemplatesToken", "null");
        }
        return context;
    }
}
