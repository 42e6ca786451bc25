// Stand-in for com.atlassian.jira.issue.fields.renderer.RenderableField: only what this plug-in calls.
package com.atlassian.jira.issue.fields.renderer;

public interface RenderableField {
    boolean isRenderable();
}
