// Stand-in for com.atlassian.jira.issue.fields.renderer.wiki.AtlassianWikiRenderer: only what this plug-in calls.
package com.atlassian.jira.issue.fields.renderer.wiki;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.text.DefaultTextRenderer;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;

public class AtlassianWikiRenderer {
    public AtlassianWikiRenderer(EventPublisher eventPublisher, ApplicationProperties applicationProperties,
                                 VelocityRequestContextFactory velocityRequestContextFactory, FeatureManager featureManager) {
    }

    /**
     * Wiki markup such as *bold* stays as escaped text in this stub, unlike Jira, which renders it
     * to HTML.
     */
    public String render(String wiki, IssueRenderContext context) {
        if (wiki == null || wiki.isBlank()) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        for (String paragraph : wiki.trim().split("\\r?\\n\\s*\\r?\\n")) {
            html.append("<p>").append(new DefaultTextRenderer().render(paragraph.trim(), context)).append("</p>");
        }
        return html.toString();
    }
}
