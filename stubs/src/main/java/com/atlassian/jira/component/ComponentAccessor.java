// Stand-in for com.atlassian.jira.component.ComponentAccessor: only what this plug-in calls.
package com.atlassian.jira.component;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.plugin.PluginAccessor;
import standin.Services;

/**
 * Every getter, the OSGi one included, returns Services.get(type), whereas Jira looks up OSGi
 * components apart from its core container.
 */
public final class ComponentAccessor {
    private ComponentAccessor() {
    }

    public static <T> T getComponent(Class<T> type) { return Services.get(type); }

    public static <T> T getOSGiComponentInstanceOfType(Class<T> type) { return Services.get(type); }

    public static ApplicationProperties getApplicationProperties() { return getComponent(ApplicationProperties.class); }

    public static FieldLayoutManager getFieldLayoutManager() { return getComponent(FieldLayoutManager.class); }

    public static IssueFactory getIssueFactory() { return getComponent(IssueFactory.class); }

    public static IssueLinkManager getIssueLinkManager() { return getComponent(IssueLinkManager.class); }

    public static IssueService getIssueService() { return getComponent(IssueService.class); }

    public static JiraAuthenticationContext getJiraAuthenticationContext() { return getComponent(JiraAuthenticationContext.class); }

    public static PluginAccessor getPluginAccessor() { return getComponent(PluginAccessor.class); }

    public static ProjectManager getProjectManager() { return getComponent(ProjectManager.class); }

    public static UserManager getUserManager() { return getComponent(UserManager.class); }

    public static UserUtil getUserUtil() { return getComponent(UserUtil.class); }
}
