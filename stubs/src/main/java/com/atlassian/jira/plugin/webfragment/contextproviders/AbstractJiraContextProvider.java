// Stand-in for com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider: only what this plug-in calls.
package com.atlassian.jira.plugin.webfragment.contextproviders;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.ContextProvider;
import java.util.Map;

public abstract class AbstractJiraContextProvider implements ContextProvider {
    public abstract Map getContextMap(ApplicationUser user, JiraHelper jiraHelper);

    public void init(Map<String, String> params) {
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getContextMap(Map<String, Object> context) {
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        return getContextMap(user, (JiraHelper) context.get("helper"));
    }
}
