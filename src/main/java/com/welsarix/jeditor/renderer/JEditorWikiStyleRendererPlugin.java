/*
 * Acts as a Jira renderer that hands most work to a JEditorRendererPlugin built from the injected
 * services, adding guards around it. render returns an empty string for null or empty text,
 * escapes the text when no issue is available, and otherwise delegates. renderAsText strips tags
 * without delegating, and the two edit transforms pass empty values through before calling the
 * delegate or SystemUtils. init must run first for getDescriptor to return anything other than
 * null.
 */
package com.welsarix.jeditor.renderer;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.google.common.base.Strings;
import com.welsarix.jeditor.factories.ProjectsCache;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.managers.ImageTokenManager;
import com.welsarix.jeditor.utils.HTMLFilter;
import com.welsarix.jeditor.utils.SystemUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JEditorWikiStyleRendererPlugin implements JiraRendererPlugin {

    /**
     * getRendererType returns this constant, so changing it changes the type key this renderer
     * reports.
     */
    public static final String RENDERER_TYPE = "jeditor-wiki-style-renderer";

    /**
     * Volatile, so the descriptor stored by init is visible to other threads calling
     * getDescriptor; it is null until init runs.
     */
    private volatile JiraRendererModuleDescriptor jiraRendererModuleDescriptor;

    private final JEditorRendererPlugin jeditorRendererPluginInstance;
    private static final Logger log = LoggerFactory.getLogger(JEditorWikiStyleRendererPlugin.class);
    /**
     * Only the getter and setter below touch this field; no rendering path reads it.
     */
    private com.opensymphony.module.propertyset.PropertySet properties;

    public com.opensymphony.module.propertyset.PropertySet getProperties() {
        return properties;
    }

    public void setProperties(com.opensymphony.module.propertyset.PropertySet properties) {
        this.properties = properties;
    }

    public JEditorWikiStyleRendererPlugin(IssueManager issueManager, EventPublisher eventPublisher,
                                          VelocityRequestContextFactory velocityRequestContextFactory, SecuritySettingsCache securitySettingsCache, SettingsCache settingsCache, ImageTokenManager imageTokenManager, ProjectsCache projectsCache, AttachmentManager attachmentManager, ApplicationProperties applicationProperties, JiraAuthenticationContext authContext, FeatureManager featureManager, AdvancedManager advancedManager) {
        // The delegate is created once per plugin instance and is the only holder of these
        // services, since this class keeps none of them itself.
        this.jeditorRendererPluginInstance = new JEditorRendererPlugin(issueManager, eventPublisher,velocityRequestContextFactory,securitySettingsCache,settingsCache,imageTokenManager,projectsCache,attachmentManager,applicationProperties,authContext,featureManager,advancedManager);
    }


    @Override
    public void init(JiraRendererModuleDescriptor jiraRendererModuleDescriptor) {
        this.jiraRendererModuleDescriptor = jiraRendererModuleDescriptor;
    }

    @Override
    public JiraRendererModuleDescriptor getDescriptor() {
        return jiraRendererModuleDescriptor;
    }

    @Override
    public String getRendererType() {
        return RENDERER_TYPE;
    }

    @Override
    public String render(String text, IssueRenderContext issueRenderContext) {
        // Null and empty text both yield "", so the delegate is never called with either.
        if (text == null || text.isEmpty()) {
            return "";
        }
        // A context that exists but has no issue is treated the same as a missing context.
        if (issueRenderContext == null || issueRenderContext.getIssue() == null) {
            log.warn("JEditor Wiki Style Renderer: rendering context is null");
            // Without an issue to render against, the text comes back HTML-escaped rather than
            // rendered, so markup as typed shows as text.
            return RendererUtils.encodeHtmlString(text);
        }
        return jeditorRendererPluginInstance.render(text, issueRenderContext);
    }

    @Override
    public String renderAsText(String text, IssueRenderContext issueRenderContext) {
        // Only null is guarded, and the context is ignored, so an empty string still goes through
        // stripTags.
        if (text == null) {
            return "";
        }
        return HTMLFilter.stripTags(text);
    }

    @Override
    public Object transformForEdit(Object value) {
        // A non-null value that is not a String throws ClassCastException here, while null or ""
        // is returned unchanged.
        String text = (String) value;
        if (Strings.isNullOrEmpty(text)) {
            return value;
        }
        return jeditorRendererPluginInstance.transformForEdit(value);
    }

    @Override
    public Object transformFromEdit(Object value) {
        // Any non-null object is converted with toString, so the result is always a String even
        // when the input was not.
        if (value == null)
            return null;
        return SystemUtils.replaceFlagInComment(value.toString());
    }

}
