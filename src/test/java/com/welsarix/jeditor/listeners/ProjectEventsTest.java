/*
 * Changes projects through Jira's REST project resource as admin and checks that the plug-in keeps
 * up. The config.js served by the editor's provider servlet must list each project with its
 * category. Issue keys in rendered descriptions must become links only while their project exists.
 * The settings version must move on each project change. categories parses the project list out of
 * config.js and description cuts the rendered description from the issue page, so every check
 * reads what a browser would receive.
 */
package com.welsarix.jeditor.listeners;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Jira's project calls in the running host, and how ProjectListener and CacheListener keep the plug-in's project data in step. */
class ProjectEventsTest extends HostCase {
    private static final Gson GSON = new Gson();

    private static String ok(HttpResponse<String> response, int status) {
        // Asserts the status, showing the body on failure, and hands the body on for parsing.
        assertEquals(status, response.statusCode(), response.body());
        return response.body();
    }

    /** Project key → category id, as CkProvider writes them into config.js. */
    private static Map<String, Long> categories() throws Exception {
        // Lazily captures the JSON array assigned to window.JEDITOR_PROJECT_CATEGORIES, across
        // line breaks, up to the first ';} catch'.
        Matcher m = Pattern.compile("window\\.JEDITOR_PROJECT_CATEGORIES=(.*?);} catch", Pattern.DOTALL)
                .matcher(ok(get("/plugins/servlet/jeditor_ck_provider.jsp?file=config.js", "admin"), 200));
        assertTrue(m.find());
        Map<String, Long> categories = new HashMap<>();
        for (JsonElement p : GSON.fromJson(m.group(1), JsonArray.class)) {
            categories.put(p.getAsJsonObject().get("key").getAsString(), p.getAsJsonObject().get("categoryId").getAsLong());
        }
        return categories;
    }

    /** The issue's description as the editor's renderer shows it on the issue page. */
    private static String description(String key) throws Exception {
        // Takes from the description's div to the end of that line, since '.' stops at a line
        // break.
        Matcher m = Pattern.compile("<div id=\"description-val\".*").matcher(ok(get("/browse/" + key, "admin"), 200));
        assertTrue(m.find());
        return m.group();
    }

    private static String issue(String project, String description) throws Exception {
        return createIssue(project, "10000", "Project events", description);
    }

    @Test
    void createdProjectAppearsAndDeletedProjectDisappears() throws Exception {
        String mention = issue("TEST", "<p>See EVT-1</p>");
        // Before EVT exists, its key in a description is not rendered as a link and config.js does
        // not list it.
        assertFalse(description(mention).contains("/browse/EVT-1\">") || categories().containsKey("EVT"));
        JsonObject created = JsonParser.parseString(ok(json("POST", "/rest/api/2/project", "admin",
                "{\"key\":\"EVT\",\"name\":\"Events\",\"lead\":\"admin\",\"projectTypeKey\":\"software\",\"categoryId\":10001}"), 201)).getAsJsonObject();
        assertEquals("EVT", created.get("key").getAsString());
        // The first issue in the new project gets key EVT-1, the key the earlier description
        // names.
        assertEquals("EVT-1", issue("EVT", "<p>Target</p>"));
        // The old description now renders EVT-1 as a link without being edited, so the known
        // project keys were refreshed.
        assertTrue(description(mention).contains("/browse/EVT-1\">EVT-1</a>"), description(mention));
        assertEquals(10001L, categories().get("EVT"));

        // After the deletion, both the category entry and the link go away.
        ok(call("DELETE", "/rest/api/2/project/EVT", "admin", null, null), 204);
        assertFalse(categories().containsKey("EVT"));
        assertFalse(description(mention).contains("/browse/EVT-1\">"));
    }

    @Test
    void movedProjectChangesCategoryInConfig() throws Exception {
        assertEquals(10001L, categories().get("WIKI"));
        String flag = settingsVersion();
        // Jira answers 201 to this update; the category in config.js becomes 10000 and the
        // settings version changes.
        ok(json("PUT", "/rest/api/2/project/WIKI", "admin", "{\"categoryId\":10000}"), 201);
        assertEquals(10000L, categories().get("WIKI"));
        assertNotEquals(flag, settingsVersion());
        // Moves WIKI back so that other tests see its original category.
        ok(json("PUT", "/rest/api/2/project/WIKI", "admin", "{\"categoryId\":10001}"), 201);
        assertEquals(10001L, categories().get("WIKI"));
    }

    @Test
    void projectEventChangesCacheControlFlag() throws Exception {
        String before = settingsVersion();
        // Reading twice with no change in between gives the same version, so the difference after
        // the rename comes from the project event.
        assertEquals(before, settingsVersion());
        ok(json("PUT", "/rest/api/2/project/DEV", "admin", "{\"name\":\"Developers\"}"), 201);
        assertNotEquals(before, settingsVersion());
    }
}
