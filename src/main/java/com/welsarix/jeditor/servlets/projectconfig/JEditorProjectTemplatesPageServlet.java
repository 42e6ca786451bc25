/*
 * Renders the project templates configuration page for the project whose key appears in the
 * request path. doGet matches the path and asks ProjectService whether the current user may edit
 * that project's configuration. It then redirects an anonymous user to login, shows an error page
 * with the service's messages, or builds the page. The page and the error view follow the same
 * steps: no-cache headers, required web resources, a Velocity context built on Jira's default
 * params, and writeTemplate rendering into the response writer.
 */
package com.welsarix.jeditor.servlets.projectconfig;

import com.atlassian.annotations.security.LicensedOnly;
import com.atlassian.jira.bc.project.ProjectAction;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.JiraVelocityUtils;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.jira.util.http.JiraHttpUtils;
import com.atlassian.seraph.util.RedirectUtils;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.google.common.collect.Sets;
import com.welsarix.jeditor.ao.projectsettings.template.Template;
import com.welsarix.jeditor.ao.projectsettings.template.TemplateService;
import com.welsarix.jeditor.ao.projectsettings.templateorder.TemplateOrderService;
import com.welsarix.jeditor.utils.json.ProjectTemplateUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

@LicensedOnly
public class JEditorProjectTemplatesPageServlet extends HttpServlet {

    /**
     * Matches path info such as "/jeditor-project-config/ABC1/templates", with any number of
     * leading slashes. Group 1 is the project key, and only uppercase letters and digits are
     * accepted, so a key like "abc" fails the match and gets the no-project error.
     */
    private static final Pattern PATTERN = Pattern.compile("/*jeditor-project-config/([A-Z0-9]+)/templates");

    private static final String TEMPLATES_VM = "templates/projectconfig/jeditor-templates.vm";
    private static final String TEMPLATES_ERROR = "templates/projectconfig/jeditor-templates-error.vm";

    private final JiraAuthenticationContext authenticationContext;
    private final ProjectService projectService;
    private final TemplateRenderer templateRenderer;
    private final PageBuilderService pageBuilderService;
    private final TemplateService templateService;
    private final TemplateOrderService templateOrderService;

    /**
     * ProjectService and PageBuilderService are looked up through ComponentAccessor here, while
     * the other dependencies are injected.
     */
    @Inject
    public JEditorProjectTemplatesPageServlet(JiraAuthenticationContext authenticationContext,
                                              TemplateRenderer templateRenderer,
                                              TemplateService templateService,
                                              TemplateOrderService templateOrderService) {
        this.authenticationContext = authenticationContext;
        this.pageBuilderService = ComponentAccessor.getComponent(PageBuilderService.class);
        this.templateRenderer = templateRenderer;
        this.templateService = templateService;
        this.templateOrderService = templateOrderService;
        this.projectService = ComponentAccessor.getComponent(ProjectService.class);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Matcher matcher = PATTERN.matcher(req.getPathInfo());
        if (matcher.matches()) {
            String projectKey = matcher.group(1);
            ApplicationUser user = authenticationContext.getLoggedInUser();
            // The lookup is checked against the EDIT_PROJECT_CONFIG action, so the result is
            // invalid whenever the project can't be returned to this user for that action.
            ProjectService.GetProjectResult result =
                    projectService.getProjectByKeyForAction(user, projectKey, ProjectAction.EDIT_PROJECT_CONFIG);
            if (!result.isValid()) {
                // A null user means nobody is logged in, so the request is redirected to the login
                // URL built from this request instead of showing an error.
                if (user == null) {
                    redirectToLogin(req, resp);
                } else {
                    I18nHelper i18nHelper = authenticationContext.getI18nHelper();
                    outputError(resp, flattenMessages(result.getErrorCollection()), i18nHelper.getText("common.words.error"));
                }
            } else {
                outputPage(req, resp, result.getProject());
            }
        } else {
            I18nHelper i18nHelper = authenticationContext.getI18nHelper();
            outputError(resp, i18nHelper.getText("admin.project.servlet.no.project"), i18nHelper.getText("common.words.error"));
        }
    }

    /**
     * Wraps a single message in a collection so that both error paths share the list-based
     * renderer.
     */
    private void outputError(HttpServletResponse response, String errorMessage, String title) throws IOException {
        outputError(response, Collections.singleton(errorMessage), title);
    }

    private void outputError(HttpServletResponse response, Collection<String> errorMessages, String title) throws IOException {
        JiraHttpUtils.setNoCacheHeaders(response);
        requireResources();

        Map<String, Object> context = createVelocityContext(MapBuilder.<String, Object>newBuilder()
                .add("errorMessages", errorMessages)
                .add("title", title)
                .toMap());

        writeTemplate(response, TEMPLATES_ERROR, context);
    }

    /**
     * Template order is looked up by the project id as an int, while templates are looked up by
     * its string form. Both are turned into JSON strings, and the page title is localized with the
     * project key as its argument.
     */
    private void outputPage(HttpServletRequest request, HttpServletResponse response, Project project) throws IOException {
        JiraHttpUtils.setNoCacheHeaders(response);
        requireResources();
        I18nHelper i18nHelper = authenticationContext.getI18nHelper();

        List<Template> templates = templateService.getManyByProjectId(project.getId().toString());
        String templatesJSON = ProjectTemplateUtils.buildJsonFromTemplates(templates);

        String templateOrderJson = ProjectTemplateUtils.buildJsonFromTemplateOrder(
                templateOrderService.getTemplateOrderByProjectId(project.getId().intValue()));

        Map<String, Object> context = createVelocityContext(MapBuilder.<String, Object>newBuilder()
                .add("project", project)
                .add("req", request)
                .add("templates", templateService.getManyByProjectId(project.getId().toString()))
                .add("templateOrder", templateOrderJson)
                .add("templatesJSON", templatesJSON)
                .add("title", i18nHelper.getText("com.welsarix.jeditor.project.templates.pagetitle",
                        project.getKey()))
                .toMap());

        writeTemplate(response, TEMPLATES_VM, context);
    }

    /**
     * The writer is closed in every case. If rendering throws IOException, the writer is first
     * closed quietly and the exception is rethrown to doGet's caller.
     */
    private void writeTemplate(HttpServletResponse response, String template, Map<String, Object> context)
            throws IOException {
        response.setContentType(getContentType());
        PrintWriter writer = response.getWriter();
        try {
            templateRenderer.render(template, context, writer);
        } catch (IOException e) {
            IOUtils.closeQuietly(writer);
            throw e;
        } finally {
            writer.close();
        }
    }

    /**
     * Falls back to UTF-8 HTML when the application properties throw, so the content-type lookup
     * can't stop rendering.
     */
    private String getContentType() {
        try {
            return ComponentAccessor.getApplicationProperties().getContentType();
        } catch (Exception e) {
            return "text/html; charset=UTF-8";
        }
    }

    /**
     * Called by both outputPage and outputError before rendering. It requests the
     * "jira.admin.conf" context and the project-config-global web resource.
     */
    private void requireResources() {
        pageBuilderService.assembler().resources()
                .requireContext("jira.admin.conf")
                .requireWebResource("com.atlassian.jira.jira-project-config-plugin:project-config-global");
    }

    /**
     * Merges the given entries into Jira's default Velocity parameters for the current
     * authentication context.
     */
    private Map<String, Object> createVelocityContext(Map<String, Object> initContext) {
        return JiraVelocityUtils.getDefaultVelocityParams(initContext, authenticationContext);
    }

    // Redirects to the login screen.
    private void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.sendRedirect(RedirectUtils.getLoginUrl(req));
    }

    /**
     * Returns general error messages first and field error texts after them. For example, messages
     * [A] with field errors {x: A, y: B} give [A, B].
     */
    private Collection<String> flattenMessages(ErrorCollection collection) {
        if (!collection.hasAnyErrors()) {
            return Collections.emptyList();
        }

        // A linked set keeps the original order and drops duplicates
        Set<String> messages = Sets.newLinkedHashSet();
        messages.addAll(collection.getErrorMessages());
        messages.addAll(collection.getErrors().values());
        return messages;
    }
}
