/*
 * Creates, updates, orders, reads and deletes a project-level template over REST, checks the
 * project settings page, and then checks the error cases. The id from the create response drives
 * every later call, and the order and cache checks rely on the update before them. The lead of
 * another project, OWN, is refused access to the TEST template through OWN. Once the template is
 * deleted, it can no longer be read, deleted again or found in the cache.
 */
package com.welsarix.jeditor.rests;

import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Project-level templates: REST calls and the project settings page, in the running host. */
class ProjectTemplatesTest extends HostCase {
    private static final String REST = "/rest/jeditor/1.0";

    /**
     * Returns a mutable HashMap so that callers can add an id or remove the body.
     */
    private static Map<String, String> template(String name) {
        Map<String, String> fields = new HashMap<>(Map.of("name", name, "description", "For bugs", "body", "<p>Steps</p>",
                "visibilityTypes", "10000", "visibilityFields", "description", "visibilityUserGroups", "jira-software-users"));
        fields.putAll(Map.of("prepopulationTypes", "10000", "prepopulationFields", "description", "shared", "false"));
        return fields;
    }

    @Test
    void projectTemplates() throws Exception {
        HttpResponse<String> created = form("PUT", REST + "/project/TEST/template", "admin", template("Bug report"));
        assertEquals(200, created.statusCode(), created.body());
        // The template id is the first run of digits after "id": in the response.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(created.body());
        assertTrue(id.find() && created.body().contains("\"projectId\":\"10000\""), created.body());
        Map<String, String> update = template("Bug report v2");
        update.put("id", id.group(1));
        assertEquals(200, form("POST", REST + "/project/TEST/template", "admin", update).statusCode());
        assertTrue(get(REST + "/project/TEST/template/" + id.group(1), "admin").body().contains("\"name\":\"Bug report v2\""));
        // The order "id,0" puts the new template first. Read back by project id 10000 as user, the
        // order comes back as a JSON array.
        assertEquals(200, form("POST", REST + "/project/TEST/templateOrder", "admin", Map.of("templateOrder", id.group(1) + ",0")).statusCode());
        assertEquals("[" + id.group(1) + ",0]", get(REST + "/project/10000/templateOrder", "user").body());
        // The cached list, read with no user at all, must already show the updated name.
        assertTrue(get(REST + "/projectlevel/cached/templates", null).body().contains("Bug report v2"));
        String fields = get(REST + "/projectfields?projectKey=TEST", "admin").body();
        // The project's fields must include both description and customfield_10000.
        assertTrue(fields.contains("\"description\":") && fields.contains("\"customfield_10000\":"), fields);

        String page = get("/plugins/servlet/jeditor-project-config/TEST/templates", "admin").body();
        assertTrue(page.contains("<h1>Editor templates: TEST</h1>") && page.contains("<td>Bug report v2</td>")
                && page.contains("<pre id=\"templateOrder\">[" + id.group(1) + ",0]</pre>"), page);

        // Mistakes: an unknown project, a missing parameter, a user who may not administer the project.
        HttpResponse<String> unknown = form("PUT", REST + "/project/NOPE/template", "admin", template("X"));
        // An unknown project ends in status 500 with a failure message, for create as well as
        // update.
        assertEquals(500, unknown.statusCode());
        assertTrue(unknown.body().startsWith("Failed to create a project-level template."), unknown.body());
        assertTrue(form("POST", REST + "/project/NOPE/template", "admin", update).body().startsWith("Failed to update a project-level template."));
        Map<String, String> noBody = template("X");
        noBody.remove("body");
        // A missing body gives 400, and a user who may not administer TEST gets 403.
        assertEquals(400, form("PUT", REST + "/project/TEST/template", "admin", noBody).statusCode());
        assertEquals(403, form("PUT", REST + "/project/TEST/template", "user", template("X")).statusCode());
        assertTrue(get("/plugins/servlet/jeditor-project-config/TEST/templates", "user").body()
                .contains("<li>You do not have permission to administer the project 'TEST'.</li>"));
        assertTrue(get("/plugins/servlet/jeditor-project-config/NOPE/templates", "admin").body()
                .contains("<li>No project could be found with key 'NOPE'.</li>"));
        // The lead of another project reaches no TEST template through it.
        assertEquals(201, json("POST", "/rest/api/2/project", "admin", "{\"key\":\"OWN\",\"name\":\"Own\",\"lead\":\"user\"}").statusCode());
        // Reading, updating or deleting the TEST template through OWN fails. Afterwards the
        // template still belongs to project 10000.
        assertEquals(500, get(REST + "/project/OWN/template/" + id.group(1), "user").statusCode());
        assertEquals(500, form("POST", REST + "/project/OWN/template", "user", update).statusCode());
        assertTrue(call("DELETE", REST + "/project/OWN/template/" + id.group(1), "user", null, null).body()
                .startsWith("Failed to delete a project-level template."));
        assertTrue(get(REST + "/project/TEST/template/" + id.group(1), "admin").body().contains("\"projectId\":\"10000\""));

        assertEquals(200, call("DELETE", REST + "/project/TEST/template/" + id.group(1), "admin", null, null).statusCode());
        // Once deleted, the template reads as 500, and a second delete fails with the failure
        // message.
        assertEquals(500, get(REST + "/project/TEST/template/" + id.group(1), "admin").statusCode());
        assertTrue(call("DELETE", REST + "/project/TEST/template/" + id.group(1), "admin", null, null).body()
                .startsWith("Failed to delete a project-level template."));
        // This check also covers "Bug report v2", because that name contains "Bug report".
        assertFalse(get(REST + "/projectlevel/cached/templates", null).body().contains("Bug report"));
    }
}
