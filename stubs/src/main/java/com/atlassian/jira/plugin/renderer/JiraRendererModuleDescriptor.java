// Stand-in for com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor: only what this plug-in calls.
package com.atlassian.jira.plugin.renderer;

public interface JiraRendererModuleDescriptor {
}
