/*
 * Acts as a web condition that shows a fragment only when the project in the render context uses
 * the "jeditor-renderer" renderer for at least one field. shouldDisplay takes the project from the
 * context and asks Jira's FieldLayoutManager for that project's distinct field layouts. It hands
 * each layout to isJeditorEnabledInFieldLayout and stops at the first match. No state is kept
 * between calls.
 */
package com.welsarix.jeditor.conditions;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class IsJeditorRendererEnabledInProject implements Condition {
    /** {@inheritDoc} */
    @Override
    public void init(Map<String, String> map) throws PluginParseException {
    }

    /** {@inheritDoc} */
    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        Object projectObj = context.get("project");

        // A missing "project" key, or any value that is not a Project, hides the fragment.
        if (!(projectObj instanceof Project)) {
            return false;
        }

        Project project = (Project) projectObj;

        boolean isJeditorRendererEnabledInProject = false;
        FieldLayoutManager fieldLayoutManager = ComponentAccessor.getFieldLayoutManager();
        Set<FieldLayout> fieldLayouts = fieldLayoutManager.getUniqueFieldLayouts(project);

        // A project with no field layouts leaves the flag false.
        for (FieldLayout fieldLayout : fieldLayouts) {
            if (isJeditorEnabledInFieldLayout(fieldLayout)) {
                isJeditorRendererEnabledInProject = true;
                break;
            }
        }

        return isJeditorRendererEnabledInProject;
    }

    private boolean isJeditorEnabledInFieldLayout(FieldLayout fieldLayout) {
        boolean isJeditorEnabledInFieldLayout = false;
        List<FieldLayoutItem> fieldLayoutItems = fieldLayout.getFieldLayoutItems();

        for (FieldLayoutItem fieldLayoutItem : fieldLayoutItems) {
            String rendererType = fieldLayoutItem.getRendererType();

            // Items with no renderer type are skipped, and the match is exact and case-sensitive,
            // so "JEDITOR-RENDERER" does not count.
            if (rendererType != null && rendererType.equals("jeditor-renderer")) {
                isJeditorEnabledInFieldLayout = true;
                break;
            }
        }

        return isJeditorEnabledInFieldLayout;
    }
}
