/*
 * Reads and changes global editor templates over the template REST resource as admin. It checks
 * the results by GET, by the /all list, and by the order of names on the templates admin page. The
 * test renames a template, assigns it projects, reorders the templates and tries an unknown id. It
 * also lists a template written straight into the property service with no params.
 */
package com.welsarix.jeditor.rests;

import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Global templates over REST in the running host, read back by GET and on the templates admin page. */
class TemplateRestTest extends HostCase {
    private static final String REST = "/rest/jeditor/1.0/template";
    /**
     * The id of a default template whose name starts as Bug.
     */
    private static final String BUG = "JEDITOR_TEMPLATES_TEMPLATE_2";

    @Test
    void globalTemplates() throws Exception {
        String all = get(REST + "/all", "admin").body();
        assertTrue(all.contains("{\"id\":\"" + BUG + "\",\"name\":\"Bug\""), all);

        HttpResponse<String> updated = form("POST", REST, "admin", Map.of("id", BUG, "name", "Defect", "description", "Broken",
                "html", "<p>Steps</p>", "projects", "[\"TEST\"]"));
        assertEquals(200, updated.statusCode());
        // Naming a project list makes the template project-bound: projectsInUse holds the keys and
        // useInAll turns false.
        assertTrue(updated.body().contains("\"projectsInUse\":[\"TEST\"],\"useInAll\":false"), updated.body());
        String read = get(REST + "?id=" + BUG, "admin").body();
        // The single-template GET answers the HTML URL-encoded, so <p>Steps</p> comes back as
        // %3Cp%3ESteps%3C%2Fp%3E.
        assertTrue(read.contains("\"templateName\":\"Defect\",\"templateDescription\":\"Broken\",\"templateValue\":\"%3Cp%3ESteps%3C%2Fp%3E\"")
                && read.contains("\"projectsInUse\":[\"TEST\"]"), read);
        assertTrue(get(REST + "/all", "admin").body().contains("{\"id\":\"" + BUG + "\",\"name\":\"Defect\""));
        // A project key that names no project is left out.
        HttpResponse<String> gone = form("POST", REST, "admin", Map.of("id", BUG, "name", "Defect", "html", "<p>Steps</p>", "projects", "[\"TEST\",\"GONE\"]"));
        assertTrue(gone.body().contains("\"projectsInUse\":[\"TEST\"]"), gone.body());

        // Repeated order fields cannot be held in a Map, so the body is sent as a raw form-encoded
        // string.
        String order = "order=JEDITOR_TEMPLATES_TEMPLATE_4&order=JEDITOR_TEMPLATES_TEMPLATE_3&order=" + BUG + "&order=JEDITOR_TEMPLATES_TEMPLATE_1";
        assertEquals(200, call("POST", REST + "/order", "admin", "application/x-www-form-urlencoded", order).statusCode());
        String page = get("/secure/admin/JeditorTemplatesAction.jspa", "admin").body();
        int minimalist = page.indexOf("<td>Folding minimalist</td>"), box = page.indexOf("<td>Folding box</td>");
        int defect = page.indexOf("<td>Defect</td>"), task = page.indexOf("<td>Task</td>");
        // The page must list the names in the posted order, templates 4, 3, 2, 1; requiring 0 <
        // minimalist also fails the check when a name is missing and indexOf answers -1.
        assertTrue(0 < minimalist && minimalist < box && box < defect && defect < task, page);

        // A mistake: an unknown template id.
        assertEquals(500, form("POST", REST, "admin", Map.of("id", "NO_SUCH_TEMPLATE", "name", "X")).statusCode());
        assertFalse(get(REST + "/all", "admin").body().contains("NO_SUCH_TEMPLATE"));

        // A stored template without params is listed with the others.
        Origin.getInstance().getPropertyService().setProperty(new JEditorProperty("JEDITOR_TEMPLATES_TEMPLATE_PLAIN", "Plain", "<p>x</p>",
                "No params", null, null, "template"));
        HttpResponse<String> withPlain = get(REST + "/all", "admin");
        assertEquals(200, withPlain.statusCode());
        assertTrue(withPlain.body().contains("{\"id\":\"JEDITOR_TEMPLATES_TEMPLATE_PLAIN\",\"name\":\"Plain\",\"description\":\"No params\"}"), withPlain.body());
        assertEquals(200, get("/secure/admin/JeditorTemplatesAction.jspa", "admin").statusCode());
    }
}
