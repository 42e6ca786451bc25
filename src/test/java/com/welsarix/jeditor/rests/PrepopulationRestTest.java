/*
 * Adds a prepopulation scheme through the admin action, then reads and edits it over REST, checks
 * refusals on both the page and REST, and deletes it. The scheme id is scraped from the page after
 * the first add and used by every later step, so the steps must run in this order.
 */
package com.welsarix.jeditor.rests;

import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Prepopulation schemes added on their admin page, read and changed through REST, in the running host. */
class PrepopulationRestTest extends HostCase {
    private static final String REST = "/rest/jeditor/1.0/prepopulation";

    @Test
    void prepopulation() throws Exception {
        String page = command("PrepopulationAction", "addBunch",
                Map.of("project", "TEST", "field", "description", "issueType", "10000", "template", "JEDITOR_TEMPLATES_TEMPLATE_2"));
        // The new row shows the TEST project and the issue type and field names.
        assertTrue(page.contains("<td>Test Project (TEST) </td>") && page.contains("<td>Bug</td><td>Description</td><td>Bug</td>"), page);
        // Without a template, the action refuses with a page error and adds no DEV row.
        String refusedOnPage = command("PrepopulationAction", "addBunch", Map.of("project", "DEV", "field", "description", "issueType", "10001"));
        assertTrue(refusedOnPage.contains("<li>A scheme needs a template</li>") && !refusedOnPage.contains("(DEV)"), refusedOnPage);
        // The id is taken from the first id input on the page that the add returned.
        String id = first("name=\"id\" value=\"(\\w+)\"", page);

        String scheme = get(REST + "?id=" + id, "admin").body();
        assertTrue(scheme.contains("\"fieldId\":\"description\"") && scheme.contains("\"projectKey\":\"TEST\"")
                && scheme.contains("\"allJiraProject\":{"), scheme);

        // A full update moves the scheme to the environment field, project DEV and category 10001.
        // project is a JSON map from key to name, and categoriesUpd is a JSON array.
        assertEquals(200, form("POST", REST, "admin", Map.of("id", id, "issueType", "Task",
                "issueTypeId", "10001", "fieldId", "environment", "fieldName", "Environment", "template", "JEDITOR_TEMPLATES_TEMPLATE_1",
                "project", "{\"DEV\":\"Development\"}", "categoriesUpd", "[\"10001\"]")).statusCode());
        scheme = get(REST + "?id=" + id, "admin").body();
        assertTrue(scheme.contains("\"fieldId\":\"environment\"") && scheme.contains("\"projectKey\":\"DEV\"") && !scheme.contains("\"projectKey\":\"TEST\""), scheme);

        // A mistake: neither a project nor a category.
        HttpResponse<String> refused = form("POST", REST, "admin", Map.of("id", id, "fieldId", "description"));
        assertEquals(400, refused.statusCode());
        assertEquals("A scheme must have at least one project or one category", refused.body());
        // The refused update must leave the stored scheme as it was.
        assertTrue(get(REST + "?id=" + id, "admin").body().contains("\"fieldId\":\"environment\""));

        // After deletion, the page must no longer show the DEV row.
        assertFalse(command("PrepopulationAction", "deleteBunch", Map.of("id", id)).contains("(DEV)"));
    }
}
