// Stand-in host: what the host's routes share: the request path, the JSON answers and Jira's error body, the JSON fields they read.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

final class HttpJson {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private HttpJson() {
    }

    /** The path below the route, without leading and trailing slashes ("" when none). */
    static String path(HttpServletRequest req) {
        return req.getPathInfo() == null ? "" : req.getPathInfo().replaceAll("^/+|/+$", "");
    }

    static String[] parts(HttpServletRequest req) {
        String path = path(req);
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static void send(HttpServletResponse resp, int status, Object body) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().write(GSON.toJson(body));
    }

    /** Jira's error body: {"errorMessages": [...]}. */
    static void sendErrors(HttpServletResponse resp, int status, Collection<?> messages) throws IOException {
        send(resp, status, Map.of("errorMessages", messages));
    }

    /** The named member as text, or null when the object or the member is missing or null. */
    static String text(JsonObject object, String name) {
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? null : object.get(name).getAsString();
    }
}
