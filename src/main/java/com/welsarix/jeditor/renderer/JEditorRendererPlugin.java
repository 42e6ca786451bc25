/*
 * Renders a stored Jira field value as HTML for display and converts it between storage and the
 * editor. render() works out where the output is going (a Jira page, email, Jeti or Word export)
 * and reads display and security settings from the injected caches and the property service. It
 * then builds one container div. Its visible part is the rendered value. Hidden divs carry custom
 * JS, custom CSS, replace rules, settings JSON and attachment JSON inside HTML comments. Text
 * classed as wiki goes through the Atlassian wiki renderer or the plain text renderer; anything
 * else goes through issue-key linking and PreviewRenderer.
 */
package com.welsarix.jeditor.renderer;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.renderer.text.DefaultTextRenderer;
import com.atlassian.jira.issue.fields.renderer.wiki.AtlassianWikiRenderer;
import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.velocity.RequestContextParameterHolder;
import com.atlassian.jira.util.velocity.VelocityRequestContext;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.ProjectsCache;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.managers.ImageTokenManager;
import com.welsarix.jeditor.settings.Initializer.JEditorInitializer;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.HTMLFilter;
import com.welsarix.jeditor.utils.PropertyUtils;
import com.welsarix.jeditor.utils.SystemUtils;
import com.opensymphony.module.propertyset.PropertySet;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JEditorRendererPlugin implements JiraRendererPlugin {
    /**
     * Returned by getRendererType to identify this renderer to Jira.
     */
    public static final String RENDERER_TYPE = "jeditor-renderer";

    private static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * Written by init and read by getDescriptor; volatile makes the stored descriptor visible to
     * threads other than the one that called init.
     */
    private volatile JiraRendererModuleDescriptor jiraRendererModuleDescriptor;
    private final AtlassianWikiRenderer atlassianWikiRenderer;
    private final PropertyService propertyService;
    private final SecuritySettingsCache securitySettingsCache;
    private final SettingsCache settingsCache;
    private final ProjectsCache projectsCache;
    private final ImageTokenManager imageTokenManager;

    private final AttachmentManager attachmentManager;
    private final VelocityRequestContextFactory velocityRequestContextFactory;
    private final IssueManager issueManager;
    private final AdvancedManager advancedManager;
    private final JiraAuthenticationContext authContext;

    private static final Logger log = LoggerFactory.getLogger(JEditorRendererPlugin.class);

    private PropertySet properties;

    public PropertySet getProperties() {
        return properties;
    }

    public void setProperties(PropertySet properties) {
        this.properties = properties;
    }

    /**
     * Creates its own AtlassianWikiRenderer from the injected services. The property service comes
     * from the Origin singleton, not from the parameters.
     */
    public JEditorRendererPlugin(IssueManager issueManager, EventPublisher eventPublisher, VelocityRequestContextFactory velocityRequestContextFactory, SecuritySettingsCache securitySettingsCache, SettingsCache settingsCache, ImageTokenManager imageTokenManager, ProjectsCache projectsCache, AttachmentManager attachmentManager, ApplicationProperties applicationProperties, JiraAuthenticationContext authContext, FeatureManager featureManager, AdvancedManager advancedManager) {
        this.atlassianWikiRenderer = new AtlassianWikiRenderer(eventPublisher, applicationProperties, velocityRequestContextFactory, featureManager);
        this.velocityRequestContextFactory = velocityRequestContextFactory;
        this.projectsCache = projectsCache;
        this.attachmentManager = attachmentManager;
        this.issueManager = issueManager;
        this.propertyService = Origin.getInstance().getPropertyService();
        this.securitySettingsCache = securitySettingsCache;
        this.settingsCache = settingsCache;
        this.imageTokenManager = imageTokenManager;
        this.authContext = authContext;
        this.advancedManager = advancedManager;

        // Settings initialisation runs once per instance, inside the constructor, so it has
        // finished before any render or transform call on this object.
        final JEditorInitializer jEditorInitializer = new JEditorInitializer(Origin.getInstance().getPropertyService());
        jEditorInitializer.initSettings();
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
    public String render(String data, IssueRenderContext issueRenderContext) {
        // Empty or null input returns "" before any service, cache or request context is touched.
        if (data == null || data.isEmpty()) {
            return "";
        }

        // Without an issue, the value is only HTML-encoded: no wiki or HTML rendering, no
        // attachments and no settings payloads.
        if (issueRenderContext == null || issueRenderContext.getIssue() == null) {
            return RendererUtils.encodeHtmlString(data);
        }

        final ApplicationUser applicationUser = authContext.getLoggedInUser();
        final Issue currentIssue = issueRenderContext.getIssue();
        final VelocityRequestContext velocityRequestContext = velocityRequestContextFactory.getJiraVelocityRequestContext();

        final boolean isRenderingForJira = isRenderingForJira(velocityRequestContext);
        final boolean isRenderingForEmail = isRenderingForEmail(velocityRequestContext);
        final boolean isRenderingForJeti = isRenderingForJeti(velocityRequestContext);
        final boolean isRenderingForWord = !isRenderingForJira && isRenderingForWord(velocityRequestContext); //if jira, then no need for the additional check
        final String baseUrl = this.getBaseUrl(velocityRequestContext, true);
        final String baseUrlNoContext = this.getBaseUrl(velocityRequestContext, false);
        // When no cache-control flag is configured, a fixed fallback is used; the flag is written
        // into the name attribute of the marker span.
        String customFlag = PropertyUtils.getCacheControlFlag(this.propertyService);
        if (Strings.isNullOrEmpty(customFlag)) {
            customFlag = "HRM";
        }

        String issueKey = currentIssue.getKey();
        if (Strings.isNullOrEmpty(issueKey)) {
            issueKey = "";
        }

        final String issueId = String.valueOf(currentIssue.getId());
        // The three marker spans differ only in their renderer attribute. Exactly one of them
        // closes each returned block, naming the path that was taken.
        final String HTMLmark = "<span class='jeditor_renderer' renderer='html' key='" + issueKey + "' name='" + customFlag + "' style='display:none'></span>";
        final String wikiMark = "<span class='jeditor_renderer' renderer='wiki' key='" + issueKey + "' name='" + customFlag + "' style='display:none'></span>";
        final String textMark = "<span class='jeditor_renderer' renderer='text' key='" + issueKey + "' name='" + customFlag + "' style='display:none'></span>";

        // These payloads are computed before the branch, so both the wiki and the HTML output
        // embed the same settings, styles, JS, replace rules and attachment JSON.
        final String renderingSettingsJson =this.getRenderingSettingsJson();
        final String customStyles = this.getCustomStyles();
        final String customJS = this.getCustomJS();

        // The attachment list is fetched once and reused by the JSON payload, issue-key linking
        // and the preview.
        final List<Attachment> attachments = this.getAttachments(issueRenderContext);
        final String attachmentsJson = this.getAttachmentsJson(attachments, issueRenderContext);
        final String replaceRulesJson = this.getReplaceRulesJson();

        // Stays equal to data unless the flag step below rewrites it.
        String originalWiki = data;

        //intercept flags, if any
        if (data.startsWith("(flag)") || data.startsWith("(flagoff)")) {
            // Entities are decoded only in this test copy. Flag replacement still receives the
            // original data, not the decoded text.
            String dataTestHtml = data.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            if (this.isHTML(dataTestHtml)) {
                originalWiki = SystemUtils.replaceFlagInComment(data);
            }
        }

        // A true result means the text is not classed as HTML, so it takes the wiki path.
        if (this.isWikiHTML(originalWiki)) {
            String mark, renderedValue, cssClass;
            if (this.isRenderWikiAsText()) {
                mark = textMark;
                // When RENDER_WIKI_AS_TEXT is set, wiki markup is shown as plain text and marked
                // with the text marker and je_text class.
                renderedValue = new DefaultTextRenderer().render(originalWiki, issueRenderContext);
                cssClass = "je_text";
            } else {
                mark = wikiMark;
                // For email only, wiki images are tokenized with the issue id, base URL and image
                // token manager before rendering; other contexts render the wiki unchanged.
                renderedValue = this.atlassianWikiRenderer.render((isRenderingForEmail ? WikiImageTokenizer.tokenizeWikiImages(originalWiki, issueId, baseUrl, this.imageTokenManager) : originalWiki), issueRenderContext);
                cssClass = "je_wiki";
            }

            String html = "<div class='je_rdata_container " + cssClass + "'>";
            if (isRenderingForEmail) {
                // Only email output keeps the encoded raw wiki in a hidden comment.
                html += "<div class='je_debug' style='display:none'><!--" + RendererUtils.encodeHtmlString(originalWiki) + "--></div>";
            }
            html += "<div class='je_rdata je_pr_required'>" + renderedValue + "</div><div class='je_sep' style='display:none'>&nbsp;&zwnj;</div>";
            // The five hidden payload divs share the je_cgt class and always appear in this order:
            // JS, styles, replace rules, settings, attachments.
            html += "<div class='je_cdata_js je_cgt' style='display:none'><!--" + customJS + "--></div>";
            html += "<div class='je_cdata_styles je_cgt' style='display:none'><!--" + customStyles + "--></div>";
            html += "<div class='je_pr_rrj je_cgt' style='display:none'><!--" + replaceRulesJson + "--></div>";
            html += "<div class='je_pr_ssj je_cgt' style='display:none'><!--" + renderingSettingsJson + "--></div>";
            html += "<div class='je_pr_atj je_cgt' style='display:none'><!--" + attachmentsJson + "--></div>";
            html += mark + "</div>";

            return html;
        } else {
            // HTML path: issue keys are linked first, using the cached project keys, the
            // attachments and the logged-in user, and both outputs below start from this text.
            String htmlWithIssueLinks = IssueKeyRenderer.renderIssueKeys(originalWiki, attachments, baseUrl, this.projectsCache.getCachedConfigByType("project-keys"), applicationUser);

            // An encoded copy of the linked HTML goes into the hidden je_cdata comment, while the
            // preview is the visible part.
            String html = RendererUtils.encodeHtmlString(htmlWithIssueLinks);
            // Email and Jeti share one preview flag. Server-side replacement is on only when the
            // cached SERVER_SIDE_REPLACE value equals "true" exactly. XSS filtering, style and
            // iframe settings are passed through.
            String preview = PreviewRenderer.getPreview(htmlWithIssueLinks, issueKey, (isRenderingForEmail || isRenderingForJeti), isRenderingForJira, isRenderingForWord, this.advancedManager.getParamFromCache("SERVER_SIDE_REPLACE").equals("true"), attachments, baseUrl, PropertyUtils.getReplaceRules(this.propertyService), baseUrlNoContext, this.isXssFilterEnabled(), this.isStylesAllowed(), this.isXssIframeAllowed(), this.imageTokenManager);
            // dir='rtl' is added to the preview only when the RTL setting is on.
            return "<div class='je_rdata_container je_html' style='text-align:start'><div class='je_preview'" + (this.isRtl() ? " dir='rtl'" : "") + ">" + preview + "</div><div class='je_sep' style='display:none'>&nbsp;&zwnj;</div><div class='je_cdata' style='display:none'><!--" + html + "--></div><div class='je_cdata_js je_cgt' style='display:none'><!--" + customJS + "--></div><div class='je_cdata_styles je_cgt' style='display:none'><!--" + customStyles + "--></div><div class='je_pr_rrj je_cgt' style='display:none'><!--" + replaceRulesJson + "--></div><div class='je_pr_ssj je_cgt' style='display:none'><!--" + renderingSettingsJson + "--></div><div class='je_pr_atj je_cgt' style='display:none'><!--" + attachmentsJson + "--></div>" + HTMLmark + "</div>";
        }
    }

    /**
     * With withContext true, the canonical URL is returned as is. Otherwise the context path is
     * removed only when it is non-empty and is a suffix; any other case returns the canonical URL
     * unchanged.
     */
    private String getBaseUrl(VelocityRequestContext velocityRequestContext, boolean withContext) {
        final String baseUrl = velocityRequestContext.getCanonicalBaseUrl();
        final String context = velocityRequestContext.getBaseUrl();

        if (withContext || context.isEmpty() || !StringUtils.endsWith(baseUrl, context)) {
            return baseUrl;
        }

        return StringUtils.removeEnd(baseUrl, context);
    }

    /**
     * Any context without request parameters counts as email, so email and Jeti can never both be
     * true.
     */
    private boolean isRenderingForEmail (VelocityRequestContext velocityRequestContext) {
        return velocityRequestContext.getRequestParameters() == null;
    }

    /**
     * Jeti means there is a request with an emailIssueBody parameter or a servlet path containing
     * EmailThisIssue. Any exception while reading these gives false.
     */
    private boolean isRenderingForJeti (VelocityRequestContext velocityRequestContext) {
        boolean result;

        try {
            result = velocityRequestContext.getRequestParameters() != null
                    && (velocityRequestContext.getRequestParameters().getParameterMap().containsKey("emailIssueBody")
                    || velocityRequestContext.getRequestParameters().getServletPath().contains("EmailThisIssue"));
        } catch (Exception ignore) {
            return false;
        }

        return result;
    }

    private boolean isRenderingForJira(VelocityRequestContext velocityRequestContext) {
        try {
            RequestContextParameterHolder params = velocityRequestContext.getRequestParameters();
            if (params == null) {
                return false;
            }

            String url = params.getRequestURL();
            if (url == null) {
                return false;
            }

            String baseUrl = velocityRequestContext.getCanonicalBaseUrl();
            if (!url.startsWith(baseUrl)) {
                return false;
            }

            if (url.startsWith(baseUrl + "/si/")) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Word export is recognised only by "jira.issueviews:issue-word" in the request URL; missing
     * data or an exception gives false.
     */
    private boolean isRenderingForWord(VelocityRequestContext velocityRequestContext) {
        try {
            RequestContextParameterHolder params = velocityRequestContext.getRequestParameters();
            if (params == null) {
                return false;
            }

            String url = params.getRequestURL();
            if (url == null) {
                return false;
            }

            if (!url.contains("jira.issueviews:issue-word")) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case; null or any other text is false.
     */
    private boolean isXssFilterEnabled(){
        return Boolean.parseBoolean(this.securitySettingsCache.getCachedConfigByType("XSS_FILTER_ENABLED"));
    }

    private boolean isXssIframeAllowed() {
        return Boolean.parseBoolean(this.securitySettingsCache.getCachedConfigByType("XSS_ALLOW_IFRAME"));
    }

    /**
     * BooleanUtils.toBoolean also accepts forms such as "yes" and "on", so these settings are read
     * more loosely than the two security flags above.
     */
    private boolean isRenderWikiAsText(){
        return BooleanUtils.toBoolean(settingsCache.getCachedConfigByType("RENDER_WIKI_AS_TEXT"));
    }

    /**
     * Styles count as allowed whenever DROP_STYLE_TAGS is not set to true.
     */
    private boolean isStylesAllowed(){
        return !this.isDropStyles();
    }

    private boolean isDropStyles(){
        return BooleanUtils.toBoolean(settingsCache.getCachedConfigByType("DROP_STYLE_TAGS"));
    }

    private boolean isRtl(){
        return BooleanUtils.toBoolean(settingsCache.getCachedConfigByType("RTL"));
    }

    private boolean isDirAuto() {
        return BooleanUtils.toBoolean(settingsCache.getCachedConfigByType("DIR_AUTO"));
    }

    private boolean isAutoInitHtml() {
        return BooleanUtils.toBoolean(settingsCache.getCachedConfigByType("AUTO_INIT_HTML"));
    }

    /**
     * Only settings that are on become keys, so with none set the result is "{}". With the XSS
     * filter and RTL on, it is {"sf":true,"rtl":true}.
     */
    private String getRenderingSettingsJson(){
        final JsonObjectBuilder rendererSettingsJsonBuilder = Json.createObjectBuilder();

        if (this.isXssFilterEnabled()) {
            rendererSettingsJsonBuilder.add("sf", true);
        }
        if (this.isXssIframeAllowed()) {
            rendererSettingsJsonBuilder.add("sf_ifr", true);
        }
        if (this.isRtl()) {
            rendererSettingsJsonBuilder.add("rtl", true);
        }
        if (this.isDirAuto()) {
            rendererSettingsJsonBuilder.add("dir_auto", true);
        }
        if (this.isDropStyles()) {
            rendererSettingsJsonBuilder.add("rs", true);
        }

        return rendererSettingsJsonBuilder.build().toString();
    }

    /**
     * A DataAccessException or NullPointerException gives an empty list and a warning, so render
     * still produces output without attachment data.
     */
    private List<Attachment> getAttachments(IssueRenderContext issueRenderContext) {
        List<Attachment> attachments;

        try {
            attachments = this.attachmentManager.getAttachments(issueRenderContext.getIssue());
        } catch (DataAccessException | NullPointerException exc) {
            attachments = Lists.newArrayList();
            log.warn("JEDITOR RENDERER: failed to retrieve attachments of issue " + issueRenderContext.getIssue().getKey() + LINE_SEPARATOR + "Exception message:" + LINE_SEPARATOR + exc.getMessage());
        }

        return attachments;
    }

    /**
     * Builds one object per attachment with id, name, mimetype, issueKey and issueId, turning a
     * null name, mimetype or key into "".
     */
    private String getAttachmentsJson(List<Attachment> attachments, IssueRenderContext issueRenderContext) {
        final JsonArrayBuilder attachmentsDataJsonBuilder = Json.createArrayBuilder();
        String attachmentId, attachmentName, attachmentMimeType, issueKey, issueId;

        try {
            issueKey = issueRenderContext.getIssue().getKey();
            issueId = issueRenderContext.getIssue().getId().toString();

            for (Attachment attachment : attachments) {
                //store a creation date when the attachment has none
                if (attachment.getCreated() == null) {
                    // store() writes the new timestamp to the database during rendering. A
                    // GenericEntityException from it is caught below; objects added before that
                    // are kept and the remaining attachments are skipped.
                    final GenericValue genericValue = attachment.getGenericValue();
                    genericValue.set("created",  new Timestamp (new Date().getTime()));
                    genericValue.store();
                }
                attachmentId = attachment.getId().toString();
                attachmentName = attachment.getFilename();
                attachmentMimeType = attachment.getMimetype();

                attachmentsDataJsonBuilder.add(Json.createObjectBuilder()
                        .add("id", attachmentId)
                        .add("name", attachmentName != null ? attachmentName : "")
                        .add("mimetype", attachmentMimeType != null ? attachmentMimeType : "")
                        .add("issueKey", issueKey != null ? issueKey : "")
                        .add("issueId", issueId)
                );
            }
        } catch (GenericEntityException exc) {
            log.warn("JEDITOR RENDERER: failed to parse attachments for issue " + issueRenderContext.getIssue().getKey() + LINE_SEPARATOR + "Exception message:" + LINE_SEPARATOR + exc.getMessage());
        }

        // the JSON sits inside an HTML comment: a file name holding "-->" must not close it
        return attachmentsDataJsonBuilder.build().toString().replace("<", "\\u003c").replace(">", "\\u003e");
    }

    private String getReplaceRulesJson(){
        return PropertyUtils.getReplaceRulesJson(this.propertyService);
    }

    /**
     * The configured CSS is wrapped in a style element, with each part on its own line; a missing
     * or empty property gives "".
     */
    private String getCustomStyles(){
        final JEditorProperty addStyles = propertyService.getProperty("JEDITOR_CUSTOM_CSS");

        if (addStyles != null && !Strings.isNullOrEmpty(addStyles.getValue())) {
            return "<style type=\"text/css\">" + LINE_SEPARATOR + addStyles.getValue() + LINE_SEPARATOR + "</style>";
        } else {
            return "";
        }
    }

    /**
     * The configured JS is returned without a script tag; a missing or empty property gives "".
     */
    private String getCustomJS(){
        final JEditorProperty addJS = propertyService.getProperty("JEDITOR_CUSTOM_JS");

        if (addJS != null && !Strings.isNullOrEmpty(addJS.getValue())) {
            return addJS.getValue();
        } else {
            return "";
        }
    }

    @Override
    public String renderAsText(String rawValue, IssueRenderContext issueRenderContext) {
        if (rawValue == null) {
            return "";
        }

        return HTMLFilter.stripTags(rawValue);
    }

    @Override
    public Object transformForEdit(Object object) {
        String wiki = (String) object;
        if (Strings.isNullOrEmpty(wiki)) {
            return object;
        }

        if (this.isWikiHTML(wiki)) {
            if (this.isRenderWikiAsText()) {
                return new DefaultTextRenderer().render(wiki, null);
            } else {
                IssueRenderContext issueRenderContext = null;
                if (this.velocityRequestContextFactory != null) {
                    VelocityRequestContext velocityRequestContext = this.velocityRequestContextFactory.getJiraVelocityRequestContext();
                    if (velocityRequestContext != null) {
                        // The issueId parameter takes priority. The id parameter is used only
                        // together with commentId. Either value must parse as a long, or
                        // Long.parseLong throws.
                        String assetIdParam = velocityRequestContext.getRequestParameter("issueId");
                        String issueIdParam = velocityRequestContext.getRequestParameter("id");
                        String commentIdParam = velocityRequestContext.getRequestParameter("commentId");

                        if (!Strings.isNullOrEmpty(assetIdParam)) {
                            Long issueId = Long.parseLong(assetIdParam);
                            MutableIssue issue = this.issueManager.getIssueObject(issueId);
                            if (issue != null) {
                                issueRenderContext = new IssueRenderContext(issue);
                            }
                        } else if (!Strings.isNullOrEmpty(issueIdParam) && !Strings.isNullOrEmpty(commentIdParam)) {
                            Long issueId = Long.parseLong(issueIdParam);
                            MutableIssue issue = this.issueManager.getIssueObject(issueId);
                            if (issue != null) {
                                issueRenderContext = new IssueRenderContext(issue);
                            }
                        }
                    }
                }

                // With no matching issue, the context stays null and the wiki is rendered without
                // one.
                String renderedWiki = this.atlassianWikiRenderer.render(wiki, issueRenderContext);
                if (Strings.isNullOrEmpty(renderedWiki)) {
                    // An empty render still gets the separator and a fixed Base64 value, so the
                    // separator is present on every value returned from this branch.
                    return wiki + "__JEDITOR_MARKUP_SEPARATOR__" + "IA==";
                } else {
                    return wiki + "__JEDITOR_MARKUP_SEPARATOR__" + new String(Base64.encodeBase64(renderedWiki.getBytes(StandardCharsets.UTF_8)));
                }
            }
        } else {
            return wiki;
        }
    }

    @Override
    public Object transformFromEdit(Object object) {
        if (object == null) {
            return null;
        }
        final String html = object.toString();

        return SystemUtils.replaceFlagInComment(html);
    }

    /**
     * With QUICK_HTML_TEST set to "true", the only test is whether the stripped text starts and
     * ends with HTML tags. Otherwise {noformat}, {code} and {html} blocks are removed first, so
     * HTML inside them cannot make wiki count as HTML.
     */
    private boolean isWikiHTML(String txt) {
        if (this.advancedManager.getParamFromCache("QUICK_HTML_TEST").equals("true")) {
            return !RendererUtils.isStartAndEndHtmlTags(StringUtils.strip(txt));
        }

        if (SystemUtils.hasCodeNoformatOrHtmlWikiTags(txt)) {
            // (?is) makes each pattern case-insensitive and lets the dot match line breaks. The
            // lazy .*? removes each pair on its own, and {code matches variants such as
            // {code:java}. For example, "{code}<b>x</b>{code}" becomes "", which is not HTML, so
            // the text is treated as wiki.
            final String r_noformat = "(?is)\\{noformat}.*?\\{noformat}";
            final String r_code = "(?is)\\{code.*?\\{code}";
            final String r_html = "(?is)\\{html}.*?\\{html}";
            txt = txt.replaceAll(r_noformat, "").replaceAll(r_code, "").replaceAll(r_html, "");
        }

        return !this.isHTML(txt);
    }

    /**
     * Blank text is never HTML. Without AUTO_INIT_HTML, only the first non-whitespace character
     * counts: " <p>x" is HTML, "a <b>" is not.
     */
    private boolean isHTML(String txt) {
        if (StringUtils.isBlank(txt)) {
            return false;
        }

        if (!this.isAutoInitHtml()) {
            return StringUtils.strip(txt).charAt(0) == '<';
        }

        return SystemUtils.isHTML(txt);
    }
}
