// Stand-in host: Jira's calls that set the host states the plug-in reads: application properties, a plug-in's state, user properties.
package standin;

import com.atlassian.jira.entity.property.EntityPropertyType;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import static standin.HttpJson.send;
import static standin.HttpJson.text;

/**
 * PUT /rest/api/2/application-properties/{id} with {"id", "value"} and the plug-in manager's PUT /rest/plugins/1.0/{key}-key
 * with {"enabled"}: administrators only; PUT /rest/api/2/user/properties/{key}?username= with the property's JSON value:
 * the user or an administrator, as in Jira.
 */
public final class RouteSettings extends HttpServlet {
    public static void install(Host host) {
        RouteSettings route = new RouteSettings();
        host.route("/rest/api/2/application-properties/*", route);
        host.route("/rest/plugins/1.0/*", route);
        host.route("/rest/api/2/user/properties/*", route);
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String id = HttpJson.path(req), route = req.getServletPath();
        // The owner is looked up only by the "username" parameter, whereas Jira also accepts
        // "userKey".
        HostUser owner = route.endsWith("/user/properties") ? HostUser.byName(req.getParameter("username")) : null;
        boolean own = owner != null && owner.equals(HostUser.current());
        int denied = RestSecurity.denied(own ? null : "AdminOnly");
        if (denied != 0) {
            resp.sendError(denied);
            return;
        }
        try {
            JsonElement body = JsonParser.parseReader(req.getReader());
            if (id.isEmpty() || id.contains("/")) {
                resp.sendError(404);
            } else if (route.endsWith("/application-properties")) {
                String value = text(body.getAsJsonObject(), "value");
                if (value == null || !id.equals(text(body.getAsJsonObject(), "id"))) throw new IllegalArgumentException("A property needs its id and a value");
                Services.get(HostProperties.class).values.put(id, value);
                send(resp, 200, Map.of("id", id, "value", value));
            } else if (route.endsWith("/plugins/1.0")) {
                JsonElement enabled = body.getAsJsonObject().get("enabled");
                if (enabled == null || !enabled.isJsonPrimitive() || !enabled.getAsJsonPrimitive().isBoolean()) {
                    throw new IllegalArgumentException("'enabled' is true or false");
                }
                String key = id.replaceFirst("-key$", "");
                if (!id.endsWith("-key") || !Services.get(HostPlugins.class).setEnabled(key, enabled.getAsBoolean())) {
                    resp.sendError(404);
                } else {
                    send(resp, 200, Map.of("key", key, "enabled", enabled.getAsBoolean()));
                }
            } else if (owner == null) {
                resp.sendError(404, "No user " + req.getParameter("username"));
            } else {
                if (body.isJsonNull()) throw new IllegalArgumentException("A property's value is JSON");
                boolean created = HostJira.setEntityProperty(EntityPropertyType.USER_PROPERTY.getDbEntityName(), owner.getId(), id, body.toString());
                resp.setStatus(created ? 201 : 200);
            }
            // A body that is not the JSON these calls take.
        } catch (RuntimeException e) {
            HttpJson.sendErrors(resp, 400, List.of(String.valueOf(e.getMessage())));
        }
    }
}
