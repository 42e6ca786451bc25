package standin;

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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
