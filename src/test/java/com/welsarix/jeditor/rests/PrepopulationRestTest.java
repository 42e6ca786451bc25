package com.welsarix.jeditor.rests;

import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Prepopulation schemes read and changed through REST, in the running host. */
class PrepopulationRestTest extends HostCase {
    private static final String ADMIN = "/secure/admin/PrepopulationAction";

    private static String first(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), text);
        return m.group(1);
    }

    @Test
    void prepopulation() throws Exception {
        String token = first("name=\"atl_token\" value=\"([^\"]+)\"", get(ADMIN + "!default.jspa", "admin").body());
        String page = form("POST", ADMIN + "!addBunch.jspa", "admin", Map.of("atl_token", token,
                "project", "TEST", "field", "description", "issueType", "10000", "template", "JEDITOR_TEMPLATES_TEMPLATE_2")).body();
        String id = first("name=\"id\" value=\"(\\w+)\"", page);

        String scheme = get("/rest/jeditor/1.0/prepopulation?id=" + id, "admin").body();
        assertTrue(scheme.contains("\"fieldId\":\"description\"") && scheme.contains("\"projectKey\":\"TEST\"")
                && scheme.contains("\"allJiraProject\":{"), scheme);

        assertEquals(200, form("POST", "/rest/jeditor/1.0/prepopulation", "admin", Map.of("id", id, "issueType", "Task",
                "issueTypeId", "10001", "fieldId", "environment", "fieldName", "Environment", "template", "JEDITOR_TEMPLATES_TEMPLATE_1",
                "project", "{\"DEV\":\"Development\"}", "categoriesUpd", "[\"10001\"]")).statusCode());
        scheme = get("/rest/jeditor/1.0/prepopulation?id=" + id, "admin").body();
        assertTrue(scheme.contains("\"fieldId\":\"environment\"") && scheme.contains("\"projectKey\":\"DEV\"") && !scheme.contains("\"projectKey\":\"TEST\""), scheme);

        // Mistakes: neither a project nor a category; a caller who is no administrator.
        HttpResponse<String> refused = form("POST", "/rest/jeditor/1.0/prepopulation", "admin", Map.of("id", id, "fieldId", "description"));
        assertEquals(400, refused.statusCode());
        assertEquals("A scheme must have at least one project or one category", refused.body());
        assertTrue(get("/rest/jeditor/1.0/prepopulation?id=" + id, "admin").body().contains("\"fieldId\":\"environment\""));
        assertEquals(403, get("/rest/jeditor/1.0/prepopulation?id=" + id, "user").statusCode());
    }
}
