// Stand-in host: Jira's project calls that reach the plug-in: create, change and delete projects (REST api/2).
package standin;

import com.atlassian.jira.project.Project;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import static standin.HttpJson.text;

/** POST /rest/api/2/project, PUT and DELETE /rest/api/2/project/{key}: administrators only, as in Jira; each fires Jira's project event. */
public final class RouteProjects extends HttpServlet {
    /** A new project's browse groups, as the default permission scheme grants browsing to the licensed users. */
    private static final List<String> BROWSE = List.of("jira-software-users");

    public static void install(Host host) {
        host.route("/rest/api/2/project/*", new RouteProjects());
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        int denied = RestSecurity.denied("AdminOnly");
        if (denied != 0) {
            resp.sendError(denied);
            return;
        }
        String key = HttpJson.path(req);
        String method = req.getMethod();
        try {
            if (key.isEmpty() && method.equals("POST")) {
                JsonObject body = JsonParser.parseReader(req.getReader()).getAsJsonObject();
                String newKey = text(body, "key"), name = text(body, "name"), lead = text(body, "lead");
                if (newKey == null || !newKey.matches("[A-Z][A-Z0-9_]{1,9}") || name == null || name.isBlank() || HostUser.byName(lead) == null) {
                    throw new IllegalArgumentException("A project needs a valid key, a name and a known lead");
                }
                Long category = body.has("categoryId") && !body.get("categoryId").isJsonNull() ? body.get("categoryId").getAsLong() : null;
                if (category != null && HostJira.categories.get(category) == null) throw new IllegalArgumentException("No project category " + category);
                send(resp, 201, HostJira.createProject(newKey, name, lead, category, null, BROWSE));
            } else if (key.isEmpty() || key.contains("/") || HostJira.project(key) == null) {
                resp.sendError(key.isEmpty() ? 405 : 404);
            } else if (method.equals("PUT")) {
                JsonObject body = JsonParser.parseReader(req.getReader()).getAsJsonObject();
                String name = text(body, "name");
                if (name != null && name.isBlank()) throw new IllegalArgumentException("A project needs a name");
                Long category = body.has("categoryId") && !body.get("categoryId").isJsonNull() ? body.get("categoryId").getAsLong() : null;
                // Jira answers a project update with 201 as well.
                send(resp, 201, HostJira.updateProject(key, name, category));
            } else if (method.equals("DELETE")) {
                HostJira.deleteProject(key);
                resp.setStatus(204);
            } else {
                resp.sendError(405);
            }
            // A body that is not the JSON these calls take, or a change the host refuses.
        } catch (RuntimeException e) {
            HttpJson.sendErrors(resp, 400, List.of(String.valueOf(e.getMessage())));
        }
    }

    private static void send(HttpServletResponse resp, int status, Project project) throws IOException {
        HttpJson.send(resp, status, Map.of("id", String.valueOf(project.getId()), "key", project.getKey()));
    }
}
