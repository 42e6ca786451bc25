// Stand-in host: Jira's issue page (/browse/KEY: renderers, web panels, web items, page data) and edit page (renderers' edit transforms).
package standin;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.webresource.api.data.WebResourceDataProvider;
import com.google.gson.Gson;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class RouteBrowse {
    /** A <web-panel> or <web-item>: its object(s) built once, as Jira builds module objects. */
    private record Fragment(String key, String section, String link, String label, String view, ContextProvider provider,
                            List<Condition> conditions) {
    }

    private interface Page {
        void serve(HttpServletRequest req, HttpServletResponse resp) throws IOException;
    }

    private static final List<Fragment> panels = new ArrayList<>(), items = new ArrayList<>();
    /** The <web-resource> <data> providers by "<plugin-key>:<resource-key>.<data-key>". */
    private static final Map<String, WebResourceDataProvider> data = new LinkedHashMap<>();

    private RouteBrowse() {
    }

    public static void install(Host host) {
        panels.clear();
        items.clear();
        data.clear();
        host.plugin.modules("web-panel").forEach(m -> panels.add(fragment(host, m)));
        host.plugin.modules("web-item").forEach(m -> items.add(fragment(host, m)));
        for (Element resource : host.plugin.modules("web-resource")) {
            for (Element d : PluginXml.children(resource, "data")) {
                data.put(host.plugin.key() + ":" + resource.getAttribute("key") + "." + d.getAttribute("key"),
                        (WebResourceDataProvider) host.create(host.load(d.getAttribute("class"))));
            }
        }
        host.route("/browse/*", servlet(RouteBrowse::browse));
        host.route("/secure/EditIssue!default.jspa", servlet(RouteBrowse::editForm));
        host.route("/secure/EditIssue.jspa", servlet(RouteBrowse::edit));
    }

    private static Fragment fragment(Host host, Element module) {
        ContextProvider provider = null;
        for (Element e : PluginXml.children(module, "context-provider")) {
            provider = (ContextProvider) host.create(host.load(e.getAttribute("class")));
            provider.init(PluginXml.params(e));
        }
        List<Element> view = PluginXml.children(module, "resource"), label = PluginXml.children(module, "label");
        return new Fragment(module.getAttribute("key"), module.getAttribute("section"), PluginXml.text(module, "link"),
                label.isEmpty() ? module.getAttribute("name") : label.get(0).getAttribute("key"),
                view.isEmpty() ? null : view.get(0).getAttribute("location"), provider, PluginXml.conditions(host, module));
    }

    private static HttpServlet servlet(Page page) {
        return new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                page.serve(req, resp);
            }
        };
    }

    /** The web-fragment context of a page: the user, the helper and, on an issue's page, the issue and its project. */
    private static Map<String, Object> context(Issue issue) {
        Map<String, Object> context = new HashMap<>();
        context.put("user", HostUser.current());
        context.put("helper", new JiraHelper());
        context.put("request", Login.request());
        if (issue != null) {
            context.put("issue", issue);
            context.put("project", issue.getProjectObject());
        }
        return context;
    }

    /** Its conditions pass; the admin menu's items show to administrators only, as Jira shows that menu. */
    private static boolean shows(Fragment fragment, Map<String, Object> context) {
        if (fragment.section != null && fragment.section.startsWith("admin_plugins_menu") && RestSecurity.denied("AdminOnly") != 0) return false;
        return fragment.conditions.stream().allMatch(c -> c.shouldDisplay(context));
    }

    /** What every host page carries: the web items whose conditions pass and the data providers' JSON, as WRM writes it. */
    public static String extras(Issue issue) throws IOException {
        Map<String, Object> context = context(issue);
        I18nHelper i18n = Services.get(I18nHelper.class);
        StringBuilder page = new StringBuilder("<ul id=\"web-items\">\n");
        // Every web item goes into one flat list, whatever its section, in descriptor order. Jira
        // instead places each item in its own section's menu, sorted by weight.
        for (Fragment item : items) {
            if (shows(item, context)) {
                String link = Views.evaluate(item.link, context);
                page.append("<li><a id=\"").append(item.key).append("\" href=\"").append(Host.CONTEXT).append(link)
                        .append("\">").append(esc(i18n.getText(item.label))).append("</a></li>\n");
            }
        }
        page.append("</ul>\n<script>\nwindow.WRM = window.WRM || {_unparsedData: {}};\n");
        Gson gson = new Gson();
        for (Map.Entry<String, WebResourceDataProvider> provider : data.entrySet()) {
            StringWriter json = new StringWriter();
            provider.getValue().get().write(json);
            page.append("WRM._unparsedData[").append(gson.toJson(provider.getKey())).append("]=").append(gson.toJson(json.toString())).append(";\n");
        }
        return page.append("</script>\n").toString();
    }

    /** A host page with the extras written before its closing body tag. */
    public static String decorate(String page, Issue issue) throws IOException {
        int end = page.lastIndexOf("</body>");
        return end < 0 ? page + extras(issue) : page.substring(0, end) + extras(issue) + page.substring(end);
    }

    private static String esc(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }

    /** The issue the request names (path, "key" or "id"), or null after answering 401/403/404 as Jira would. */
    private static Issue issue(String key, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        HostIssue issue = key != null ? HostJira.stored(key) : HostJira.issues.get(parseId(req.getParameter("id")));
        ApplicationUser user = HostUser.current();
        // Any anonymous caller gets 401 here, even for a project whose browse permission would
        // admit anyone. Jira shows such an issue to anonymous users when the permission scheme
        // grants it.
        if (user == null) {
            resp.setHeader("WWW-Authenticate", "Basic realm=\"jira\"");
            resp.sendError(401);
        } else if (issue == null) {
            resp.sendError(404, "Issue does not exist");
        } else if (!HostJira.PROJECTS.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue.getProjectObject(), user)) {
            resp.sendError(403, "You do not have the permission to see the specified issue");
        } else {
            return issue.copy();
        }
        return null;
    }

    private static Long parseId(String id) {
        try {
            return id == null ? -1L : Long.valueOf(id);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /** The <jira-renderer> module that the field layout names for this field, or null (a renderer of Jira's own). */
    private static JiraRendererPlugin renderer(Issue issue, String fieldId) {
        return HostJira.renderers.get(HostJira.FIELDS.getFieldLayout(issue).getRendererTypeForField(fieldId));
    }

    /** The editable renderable fields: description, environment and the text-area custom fields, with their values. */
    private static Map<String, String> fields(Issue issue) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("description", issue.getDescription());
        fields.put("environment", issue.getEnvironment());
        for (CustomField field : HostJira.FIELDS.getCustomFieldObjects(issue)) {
            if (field.getCustomFieldType() instanceof TextAreaCFType) {
                Object value = issue.getCustomFieldValue(field);
                fields.put(field.getId(), value == null ? null : value.toString());
            }
        }
        return fields;
    }

    private static void html(HttpServletResponse resp, String page) throws IOException {
        resp.setContentType("text/html;charset=UTF-8");
        resp.getWriter().write(page);
    }

    private static void browse(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Issue issue = issue(HttpJson.path(req), req, resp);
        if (issue == null) return;
        // Plain text where Jira wants it: the page's description line.
        JiraRendererPlugin descriptionRenderer = renderer(issue, "description");
        String text = descriptionRenderer != null ? descriptionRenderer.renderAsText(issue.getDescription(), new IssueRenderContext(issue))
                : issue.getDescription();
        // Only the summary, the renderable fields, the comments and the plug-in's panels are
        // written. That is far less than Jira's issue view shows.
        StringBuilder page = new StringBuilder("<html><head><title>[").append(issue.getKey()).append("] ").append(esc(issue.getSummary()))
                .append("</title>\n<meta name=\"description\" content=\"").append(esc(Objects.toString(text, "")))
                .append("\">\n</head><body>\n<h1 id=\"summary-val\">")
                .append(esc(issue.getSummary())).append("</h1>\n");
        fields(issue).forEach((field, value) -> {
            if (value != null) {
                page.append("<div id=\"").append(field).append("-val\" class=\"field\">").append(HostJira.render(issue, field, value)).append("</div>\n");
            }
        });
        HostJira.comments(issue.getId()).forEach(comment -> page.append("<div id=\"comment-").append(comment.getId()).append("\" class=\"comment\">")
                .append(HostJira.render(issue, "comment", comment.getBody())).append("</div>\n"));
        Map<String, Object> context = context(issue);
        // Every web panel is written on the issue page, whatever its location, in descriptor
        // order. Jira writes only the panels for the issue view's locations, each in its place and
        // sorted by weight.
        for (Fragment panel : panels) {
            if (shows(panel, context)) {
                Map<String, Object> panelContext = panel.provider == null ? context : panel.provider.getContextMap(new HashMap<>(context));
                page.append("<div id=\"").append(panel.key).append("\" class=\"web-panel\">").append(Views.render(panel.view, panelContext)).append("</div>\n");
            }
        }
        html(resp, page.append(extras(issue)).append("</body></html>").toString());
    }

    /** The edit page: each renderable field as its renderer gives it for editing (transformForEdit). */
    private static void editForm(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Issue issue = issue(req.getParameter("key"), req, resp);
        if (issue == null) return;
        StringBuilder page = new StringBuilder("<html><head><title>Edit [").append(issue.getKey()).append("]</title></head><body>\n")
                .append("<form id=\"issue-edit\" method=\"post\" action=\"").append(Host.CONTEXT).append("/secure/EditIssue.jspa\">\n")
                .append("<input type=\"hidden\" name=\"id\" value=\"").append(issue.getId()).append("\">\n")
                .append("<input type=\"hidden\" name=\"atl_token\" value=\"").append(Xsrf.token(Login.current())).append("\">\n");
        fields(issue).forEach((field, value) -> {
            JiraRendererPlugin renderer = renderer(issue, field);
            // Fields without a renderer from this plug-in are shown as their raw values. Jira
            // instead uses its own wiki or default text renderer for them.
            Object edit = renderer == null || value == null ? value : renderer.transformForEdit(value);
            page.append("<textarea id=\"").append(field).append("\" name=\"").append(field).append("\">")
                    .append(edit == null ? "" : esc(edit.toString())).append("</textarea>\n");
        });
        html(resp, page.append("<input type=\"submit\" value=\"Update\">\n</form>\n").append(extras(issue)).append("</body></html>").toString());
    }

    /** The edit's post: each sent field through its renderer's transformFromEdit, then the issue update. */
    private static void edit(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!"POST".equals(req.getMethod())) {
            resp.sendError(405);
            return;
        }
        // This check grants the edit to anyone who may browse the issue. Jira also requires the
        // Edit Issues permission and validates the fields before it saves them.
        Issue issue = issue(req.getParameter("key"), req, resp);
        if (issue == null) return;
        if (!Xsrf.valid(req)) {
            resp.sendError(403, "XSRF Security Token Missing");
            return;
        }
        Map<String, String> changed = new LinkedHashMap<>();
        for (String field : fields(issue).keySet()) {
            String value = req.getParameter(field);
            JiraRendererPlugin renderer = renderer(issue, field);
            if (value != null) changed.put(field, renderer == null ? value : (String) renderer.transformFromEdit(value));
        }
        HostJira.updateIssue(issue.getKey(), changed, HostUser.current());
        resp.sendRedirect(Host.CONTEXT + "/browse/" + issue.getKey());
    }
}
