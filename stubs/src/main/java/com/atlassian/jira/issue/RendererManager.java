// Stand-in for com.atlassian.jira.issue.RendererManager: only what this plug-in calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;

public interface RendererManager {
    String getRenderedContent(String rendererType, String value, IssueRenderContext context);
}
