// Stand-in for com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin: only what this plug-in calls.
package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;

public interface JiraRendererPlugin {
    void init(JiraRendererModuleDescriptor descriptor);
    JiraRendererModuleDescriptor getDescriptor();
    String getRendererType();
    String render(String value, IssueRenderContext context);
    String renderAsText(String value, IssueRenderContext context);
    Object transformForEdit(Object value);
    Object transformFromEdit(Object value);
}
