package standin;

import com.google.gson.Gson;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Base of the tests that run a job in a stand-in host started on a free port, calling it over HTTP as a user would. */
public abstract class HostCase {
    protected static Host host;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeAll
    static void startHost() throws Exception {
        host = Host.start(0, null);
    }

    @AfterAll
    static void stopHost() throws Exception {
        host.close();
    }

    public static HttpResponse<String> call(String method, String path, String user, String contentType, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.baseUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("X-Atlassian-Token", "no-check");
        if (user != null) {
            String pair = user + ":" + user;
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> get(String path, String user) throws Exception {
        return call("GET", path, user, null, null);
    }

    /** A form post (application/x-www-form-urlencoded) of these fields. */
    public static HttpResponse<String> form(String method, String path, String user, Map<String, String> fields) throws Exception {
        String body = fields.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return call(method, path, user, "application/x-www-form-urlencoded", body);
    }

    /** The first group of the first match of the pattern in the text. */
    public static String first(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex + " in " + text);
        return m.group(1);
    }

    /** Posts an admin page's command as the admin, with the atl_token the page carries; answers the page the command renders. */
    public static String command(String action, String command, Map<String, String> fields) throws Exception {
        String page = get("/secure/admin/" + action + "!default.jspa", "admin").body();
        Map<String, String> withToken = new HashMap<>(fields);
        withToken.put("atl_token", first("name=\"atl_token\" value=\"([^\"]+)\"", page));
        HttpResponse<String> answer = form("POST", "/secure/admin/" + action + "!" + command + ".jspa", "admin", withToken);
        assertEquals(200, answer.statusCode(), answer.body());
        return answer.body();
    }

    /** A multipart/form-data POST of one file part named "upload" (content as ISO-8859-1 bytes). */
    public static HttpResponse<String> upload(String path, String user, String name, String content) throws Exception {
        String boundary = "----jeditor" + System.nanoTime();
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"" + name
                + "\"\r\nContent-Type: image/png\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.baseUrl() + path))
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.ISO_8859_1))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).header("X-Atlassian-Token", "no-check");
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
    }

    /** Creates an issue as the admin through Jira's REST; answers its key. */
    public static String createIssue(String project, String type, String summary, String description) throws Exception {
        Map<String, Object> fields = Map.of("project", Map.of("key", project), "issuetype", Map.of("id", type), "summary", summary,
                "description", description);
        HttpResponse<String> created = json("POST", "/rest/api/2/issue", "admin", new Gson().toJson(Map.of("fields", fields)));
        assertEquals(201, created.statusCode(), created.body());
        return first("\"key\":\"([^\"]+)\"", created.body());
    }

    /** The cache-control flag (settings version) that the plug-in's data provider writes into every page. */
    public static String settingsVersion() throws Exception {
        return first("settings-version\"\\]=\"\\\\\"(\\w+)", get("/secure/admin/JeditorSettingsAction.jspa", "admin").body());
    }

    /** The addressees of the mails the host's mail queue has sent so far, in order. */
    public static List<String> mailsTo() throws Exception {
        Path outbox = host.home.resolve("outbox");
        if (!Files.exists(outbox)) return List.of();
        List<String> to = new ArrayList<>();
        try (Stream<Path> files = Files.list(outbox).sorted()) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.readAllLines(file).stream().filter(l -> l.startsWith("To: ")).forEach(l -> to.add(l.substring(4)));
            }
        }
        return to;
    }

    /** Sets one of Jira's application properties as an admin does, through Jira's REST. */
    public static void setApplicationProperty(String id, String value) throws Exception {
        String body = "{\"id\":\"" + id + "\",\"value\":\"" + value + "\"}";
        assertEquals(200, json("PUT", "/rest/api/2/application-properties/" + id, "admin", body).statusCode());
    }

    public static HttpResponse<String> json(String method, String path, String user, String json) throws Exception {
        return call(method, path, user, "application/json", json);
    }
}
