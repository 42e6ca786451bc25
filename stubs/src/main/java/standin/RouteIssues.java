// Stand-in host: Jira's issue calls that reach the plug-in: create and edit issues, comments and attachments (REST api/2), attachment content.
package standin;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static standin.HttpJson.parts;
import static standin.HttpJson.send;
import static standin.HttpJson.text;

public final class RouteIssues extends HttpServlet {
    // Jira's legacy permission ids: edit issue, add comment, create attachment.
    private static final int EDIT = 12, COMMENT = 15, ATTACH = 19;

    public static void install(Host host) {
        host.route("/rest/api/2/issue/*", new RouteIssues());
        host.route("/secure/attachment/*", new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                String[] path = parts(req);
                HostAttachment attachment = path.length > 0 && path[0].matches("\\d+") ? HostJira.attachment(Long.valueOf(path[0])) : null;
                Issue issue = attachment == null ? null : HostJira.copy(attachment.getIssueId());
                if (denied(resp, issue == null || !can(ProjectPermissions.BROWSE_PROJECTS, issue.getProjectObject()), 404)) return;
                resp.setContentType(attachment.getMimetype());
                Files.copy(attachment.file().toPath(), resp.getOutputStream());
            }
        });
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException, javax.servlet.ServletException {
        String[] path = parts(req);
        String method = req.getMethod();
        ApplicationUser user = HostUser.current();
        if (denied(resp, user == null, 401)) return;
        try {
            if (path.length == 0) {
                if (denied(resp, !method.equals("POST"), 405)) return;
                JsonObject fields = body(req).getAsJsonObject("fields");
                Project project = HostJira.project(text(fields.getAsJsonObject("project"), "key"));
                if (denied(resp, project == null || !can(ProjectPermissions.CREATE_ISSUES, project), 400)) return;
                HostIssue draft = new HostIssue();
                draft.setProjectObject(project);
                draft.issueTypeId = text(fields.getAsJsonObject("issuetype"), "id");
                draft.reporter = user.getName();
                // Only fields whose value is not a JSON object are applied here, so object values
                // such as an assignee or priority given as {"name": …} are ignored, unlike Jira,
                // which sets them.
                values(fields).forEach((field, value) -> HostJira.set(draft, field, value));
                Issue issue = HostJira.createIssue(draft, user);
                // Jira answers a created issue with "id", "key" and "self"; this stub leaves out
                // "self".
                send(resp, 201, Map.of("id", String.valueOf(issue.getId()), "key", issue.getKey()));
                return;
            }
            HostIssue issue = HostJira.stored(path[0]);
            if (denied(resp, issue == null || !can(ProjectPermissions.BROWSE_PROJECTS, issue.getProjectObject()), 404)) return;
            String key = issue.getKey(), part = path.length > 1 ? path[1] : "";
            if (part.isEmpty() && method.equals("GET")) {
                send(resp, 200, view(HostJira.copy(issue.getId())));
            } else if (part.isEmpty() && method.equals("PUT")) {
                if (denied(resp, !can(EDIT, issue), 403)) return;
                JsonObject fields = body(req).getAsJsonObject("fields");
                Map<String, String> values = values(fields);
                // A resolution comes as {"name": …}; null reopens the issue.
                JsonElement resolution = fields.get("resolution");
                if (resolution != null && !resolution.isJsonNull()) {
                    String name = resolution.isJsonObject() ? text(resolution.getAsJsonObject(), "name") : null;
                    if (name == null) throw new IllegalArgumentException("A resolution is {\"name\": …} or null");
                    values.put("resolution", name);
                }
                HostJira.updateIssue(key, values, user);
                resp.setStatus(204);
            } else if (part.equals("comment") && path.length == 2 && method.equals("POST")) {
                if (denied(resp, !can(COMMENT, issue), 403)) return;
                send(resp, 201, comment(HostJira.addComment(key, text(body(req), "body"), user)));
            } else if (part.equals("comment") && path.length == 3 && (method.equals("PUT") || method.equals("DELETE"))) {
                HostComment comment = path[2].matches("\\d+") ? HostJira.comments.get(Long.valueOf(path[2])) : null;
                if (denied(resp, comment == null || !comment.issueId.equals(issue.getId()), 404)) return;
                boolean own = user.getName().equals(comment.author);
                if (denied(resp, !(own && can(COMMENT, issue) || HostJira.projectAdmin(user, issue.getProjectObject())), 403)) return;
                if (method.equals("PUT")) {
                    send(resp, 200, comment(HostJira.editComment(comment.getId(), text(body(req), "body"), user)));
                } else {
                    HostJira.deleteComment(comment.getId(), user);
                    resp.setStatus(204);
                }
            } else if (part.equals("attachments") && path.length == 2 && method.equals("POST")) {
                if (denied(resp, !"no-check".equals(req.getHeader("X-Atlassian-Token")), 403)) return;
                boolean may = Services.get(com.atlassian.jira.bc.issue.attachment.AttachmentService.class)
                        .canCreateAttachments(new JiraServiceContextImpl(user), issue.getProjectObject()) && can(ATTACH, issue);
                if (denied(resp, !may, 403)) return;
                req.setAttribute("org.eclipse.jetty.multipartConfig", new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
                List<Object> attached = new ArrayList<>();
                for (Part file : req.getParts()) {
                    if (file.getSubmittedFileName() == null) continue;
                    File temp = File.createTempFile("upload", ".tmp");
                    try {
                        Files.copy(file.getInputStream(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        Long id = Long.valueOf(HostJira.attach(key, temp, file.getSubmittedFileName(), file.getContentType(), user).getTo());
                        attached.add(attachment(HostJira.attachment(id)));
                    } finally {
                        Files.deleteIfExists(temp.toPath());
                    }
                }
                send(resp, 200, attached);
            } else {
                // Sub-resources Jira serves, such as GET of an issue's comments, its transitions
                // or DELETE of the issue itself, all get 404 in this stub.
                resp.sendError(404);
            }
            // A body that is not the JSON these calls take, or a change the host refuses.
        } catch (RuntimeException e) {
            HttpJson.sendErrors(resp, 400, List.of(String.valueOf(e.getMessage())));
        }
    }

    private static boolean denied(HttpServletResponse resp, boolean denied, int status) throws IOException {
        if (denied) resp.sendError(status);
        return denied;
    }

    private static boolean can(ProjectPermissions permission, Project project) {
        return HostJira.PROJECTS.hasPermission(permission, project, HostUser.current());
    }

    private static boolean can(int permission, Issue issue) {
        return HostJira.PROJECTS.hasPermission(permission, issue, HostUser.current());
    }

    private static JsonObject body(HttpServletRequest req) throws IOException {
        return JsonParser.parseReader(req.getReader()).getAsJsonObject();
    }

    /** The text fields of a "fields" object (summary, description, environment, custom fields). */
    private static Map<String, String> values(JsonObject fields) {
        Map<String, String> values = new LinkedHashMap<>();
        fields.entrySet().stream().filter(e -> !e.getValue().isJsonObject())
                .forEach(e -> values.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
        return values;
    }

    private static Map<String, Object> view(HostIssue issue) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("project", Map.of("key", issue.getProjectObject().getKey()));
        fields.put("issuetype", Map.of("id", issue.issueTypeId));
        fields.put("summary", issue.summary);
        fields.put("description", issue.description);
        fields.put("environment", issue.environment);
        // Jira gives the reporter and the issue type as objects with "self" and other details, and
        // adds "self" and "expand" to the issue; this stub gives the reporter as a bare name and
        // the issue type as its id only.
        fields.put("reporter", issue.reporter);
        fields.putAll(issue.values);
        fields.put("comment", Map.of("comments", HostJira.ISSUES.getComments(issue).stream().map(RouteIssues::comment).collect(Collectors.toList())));
        fields.put("attachment", HostJira.ATTACHMENTS.getAttachments(issue).stream().map(a -> attachment((HostAttachment) a)).collect(Collectors.toList()));
        List<Object> links = new ArrayList<>();
        HostJira.links.values().forEach(l -> {
            boolean out = l.getSourceId().equals(issue.id);
            if (!out && !l.getDestinationId().equals(issue.id)) return;
            HostLinks.Type type = HostJira.linkTypes.get(l.getLinkTypeId());
            HostIssue other = HostJira.issues.get(out ? l.getDestinationId() : l.getSourceId());
            links.add(Map.of("id", String.valueOf(l.getId()), "type", Map.of("id", String.valueOf(type.getId()), "name", type.getName()),
                    out ? "outwardIssue" : "inwardIssue", Map.of("key", other.key)));
        });
        fields.put("issuelinks", links);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", String.valueOf(issue.id));
        view.put("key", issue.key);
        view.put("fields", fields);
        return view;
    }

    private static Map<String, Object> comment(Comment comment) {
        HostComment c = (HostComment) comment;
        // Jira's comment also carries "self", "created", "updated" and a full author object; this
        // stub gives only the id, the body and the author's name.
        return Map.of("id", String.valueOf(c.getId()), "body", c.getBody(), "author", Map.of("name", c.author));
    }

    private static Map<String, Object> attachment(HostAttachment a) {
        // Jira's attachment also carries "self", "author" and "created"; this stub leaves them
        // out.
        return Map.of("id", String.valueOf(a.getId()), "filename", a.getFilename(), "size", a.getFilesize(),
                "mimeType", String.valueOf(a.getMimetype()), "content", Host.get().baseUrl() + "/secure/attachment/" + a.getId() + "/" + a.getFilename());
    }
}
