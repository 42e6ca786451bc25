/*
 * Integration tests that drive the admin webwork actions and the service desk REST calls of a
 * running host, logged in as admin, and check the returned HTML. After each command they read the
 * stored settings back through Origin's property service, which all tests share. Saved custom JS,
 * rules and templates therefore persist in the host beyond the test that made them. The inherited
 * helpers get, form, command and first issue the requests and extract regex groups.
 */
package com.welsarix.jeditor.actions;

import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The admin pages (webwork actions) opened in the running host as an admin, and their commands. */
class AdminPagesTest extends HostCase {
    /**
     * Prefix of every admin action path; actions are called as "<name>!<command>.jspa".
     */
    private static final String ADMIN = "/secure/admin/";

    /**
     * Fails with the page body as the message, so an error page shows its content in the report.
     */
    private static String open(String action) throws Exception {
        HttpResponse<String> page = get(ADMIN + action + "!default.jspa", "admin");
        assertEquals(200, page.statusCode(), page.body());
        return page.body();
    }

    @Test
    void generalSettings() throws Exception {
        String page = open("JeditorSettingsAction");
        // Opening the settings page leaves the init flag at "1.43"; olderSettingsAreMigrated
        // expects the same value.
        assertEquals("1.43", Origin.getInstance().getPropertyService().getProperty("JEDITOR_INIT_FLAG").getValue());
        // These checks match exact markup, so any change to the page templates must be reflected
        // here.
        assertTrue(page.contains("<td>EDITABLE_WIDTH</td><td>600</td>"), page);
        assertTrue(page.contains("<li>-1: Disabled</li><li>10000: Relates</li><li>10001: Blocks</li>"), page);
        assertTrue(page.contains("<li>de: German</li>") && page.contains("Timestamp Suffix") && page.contains("ISSUE COMMENTED"), page);
    }

    @Test
    void toolbarDropdownsPasteFilterAdvanced() throws Exception {
        String toolbar = open("JeditorToolbarAction");
        assertTrue(toolbar.contains("<h2>Full</h2>") && toolbar.contains("<h2>Mini</h2>") && toolbar.contains("<li>Bold</li>"), toolbar);
        assertTrue(open("JeditorDropdownsAction").contains("<h2>Font sizes</h2><pre id=\"fontSize\">"));
        // first returns the first capture group, which is the text inside the pasteFilter pre; it
        // must not be blank.
        assertFalse(first("<pre id=\"pasteFilter\">([^<]*)</pre>", open("JeditorPasteFilterAction")).isBlank());
        // The advanced row has an empty middle cell followed by 200.
        assertTrue(open("JeditorAdvancedAction").contains("<td>TMPL_SIZE_KB</td><td></td><td>200</td>"));
        assertTrue(open("JeditorServiceDeskAdvancedAction").contains("<h1>Service desk advanced parameters</h1>"));
        // Posting to the view command returns 405, so the default command only answers GET.
        assertEquals(405, form("POST", ADMIN + "JeditorToolbarAction!default.jspa", "admin", Map.of()).statusCode());
    }

    @Test
    void security() throws Exception {
        assertTrue(open("JeditorSecurityAction").contains("<td>XSS_FILTER_ENABLED</td><td>true</td>"));
        // \w+ accepts any word value, so only the row's presence is checked.
        assertTrue(open("JeditorServiceDeskSecurityAction").matches("(?s).*<td>SD_INSERT_IMAGES_AS_LINKS</td><td>\\w+</td>.*"));
    }

    @Test
    void customCssJavaScriptAndHighlighting() throws Exception {
        assertTrue(command("JeditorCustomCSSAction", "saveConfiguration", Map.of("JEDITOR_CUSTOM_CSS", ".x { color: red }"))
                .contains("<textarea name=\"JEDITOR_CUSTOM_CSS\">.x { color: red }</textarea>"));
        assertTrue(command("CustomJSAction", "saveConfiguration", Map.of("JEDITOR_CUSTOM_JS", "alert(1);"))
                .contains("<textarea name=\"JEDITOR_CUSTOM_JS\">alert(1);</textarea>"));
        // The stored value is an encoded form and not the submitted text, while the page shows the
        // plain text.
        assertEquals("YWxlcnQoMSk7", Origin.getInstance().getPropertyService().getProperty("JEDITOR_CUSTOM_JS").getValue());
        // JEDITOR_CUSTOM_JS is sent along with the highlight fields on purpose, so the next
        // assertion can prove it was ignored.
        assertTrue(command("HighlightAction", "saveConfiguration", Map.of("JEDITOR_HIGHLIGHT_LANGUAGE", "brush: bash", "JEDITOR_HIGHLIGHT_GUTTEN", "true",
                "JEDITOR_CUSTOM_JS", "changed")).contains("<option value=\"brush: bash\" selected>Bash</option>"));
        // The highlighting page stores its own settings only.
        assertEquals("YWxlcnQoMSk7", Origin.getInstance().getPropertyService().getProperty("JEDITOR_CUSTOM_JS").getValue());
        // A command posted without the page's token is refused and changes nothing.
        String body = "JEDITOR_CUSTOM_JS=changed";
        // Built by hand so it carries valid Basic credentials but none of the page's token, which
        // the helpers would supply.
        HttpRequest forged = HttpRequest.newBuilder(URI.create(host.baseUrl() + ADMIN + "CustomJSAction!saveConfiguration.jspa"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        assertEquals(403, HttpClient.newHttpClient().send(forged, HttpResponse.BodyHandlers.ofString()).statusCode());
        // The earlier value still shows, so the refused post left the setting unchanged.
        assertTrue(open("CustomJSAction").contains(">alert(1);</textarea>"));
    }

    @Test
    void replaceRules() throws Exception {
        String page = command("ReplaceAction", "addRule", Map.of("replace_from", "teh", "replace_to", "the"));
        // Captures the new rule's id from its checkbox value, which the delete step below needs.
        String id = first("value=\"(\\w+)\"> teh -> the</label>", page);
        String refused = command("ReplaceAction", "addRule", Map.of("replace_from", "", "replace_to", "x"));
        // split gives count plus one pieces, so equal lengths mean the blank "from" added no list
        // item.
        assertEquals(page.split("<li>").length, refused.split("<li>").length, refused);
        assertFalse(command("ReplaceAction", "deleteRules", Map.of("replace_rules", id)).contains("teh"));
    }

    @Test
    void globalTemplates() throws Exception {
        String page = command("JeditorTemplatesAction", "addTemplate",
                Map.of("template_label", "Release note", "template_description", "For releases", "template_value", "<p>Notes</p>", "template_projects", "TEST"));
        assertTrue(page.contains("<td>Release note</td><td>For releases</td><td>TEST</td>"), page);
        String refused = command("JeditorTemplatesAction", "addTemplate", Map.of("template_label", "", "template_description", "d", "template_value", "<p>x</p>"));
        assertTrue(refused.contains("<li>Template name is required</li>"), refused);
        // Occurrences are pieces minus one; exactly one row means the refused add created no
        // second template.
        assertEquals(1, refused.split("<td>Release note</td>").length - 1);
        // (?s) lets .*? cross lines, and the lazy match takes the first id after the row.
        String id = first("(?s)<td>Release note</td>.*?name=\"id\" value=\"([^\"]+)\"", page);
        assertFalse(command("JeditorTemplatesAction", "deleteTemplate", Map.of("id", id)).contains("Release note"));
    }

    @Test
    void wikiModePerProject() throws Exception {
        String page = open("ActiveProjects");
        // Both projects are listed with wiki mode off.
        for (String row : new String[]{"<td>TEST</td><td>Test Project</td><td>false</td>", "<td>WIKI</td><td>Wiki Project</td><td>false</td>"}) {
            assertTrue(page.contains(row), page);
        }
        JEditorProperty stored = Origin.getInstance().getPropertyService().getProperty("JEDITOR_PROJECTS_ACTIVE");
        // Exactly four params entries are expected in the stored setting.
        assertEquals(4, stored.getParams().size());
    }

    @Test
    void serviceDesk() throws Exception {
        // Stores a scheme for portal 2 and request 7 through REST; the scheme page below must show
        // it.
        assertEquals(200, form("PUT", "/rest/jeditor/1.0/sd/scheme", "admin",
                Map.of("portalId", "2", "requestId", "7", "fieldId", "description", "toolbarId", "1", "templateId", "JEDITOR_TEMPLATES_TEMPLATE_1")).statusCode());
        assertEquals(200, form("POST", "/rest/jeditor/1.0/sd/agentcomment", "admin", Map.of("portalId", "2", "projectId", "10000", "selectAll", "true")).statusCode());
        String comments = open("ServiceDeskAgentCommentAction");
        // The global flag stays false while the per-row value for portal 2 and project 10000 is
        // true.
        assertTrue(comments.contains("All agent comments enabled: false") && comments.contains("Auto init: true")
                && comments.contains("<td>2</td><td>10000</td><td>true</td>"), comments);
        String schemes = open("ServiceDeskSchemeAction");
        assertTrue(schemes.contains("Service desk enabled: true") && schemes.contains("<td>2</td><td>7</td><td>description</td><td>Default</td><td>Task</td>")
                && schemes.contains("<li>1: Default</li>"), schemes);
        String toolbars = open("ServiceDeskToolbarAction");
        assertTrue(toolbars.contains("<h2>Default</h2>") && toolbars.contains("<li>Bold: true</li>"), toolbars);
    }

    @Test
    void olderSettingsAreMigrated() throws Exception {
        // Opened first so the settings exist before the test rewrites them.
        open("HighlightAction");
        PropertyService settings = Origin.getInstance().getPropertyService();
        JEditorProperty language = settings.getProperty("JEDITOR_HIGHLIGHT_LANGUAGE");
        // "bash", "[]" and a one-item order are the older shapes that the migration must upgrade.
        language.setValue("bash");
        settings.setProperty(language);
        JEditorProperty styles = settings.getProperty("JEDITOR_CUSTOM_STYLES");
        String defaultStyles = styles.getValue();
        styles.setValue("[]");
        settings.setProperty(styles);
        JEditorProperty toolbarOrder = settings.getProperty("JEDITOR_TOOLBAR_ORDER");
        toolbarOrder.getParams().put("order", List.of("JEDITOR_TOOLBAR_BOLD"));
        settings.setProperty(toolbarOrder);
        // Written silently with flag 1.15, marking the settings as older so the next page load
        // migrates them.
        settings.setPropertySilently(new JEditorProperty("JEDITOR_INIT_FLAG", "1.15"));
        assertTrue(open("HighlightAction").contains("<option value=\"brush: bash\" selected>Bash</option>"));
        // The language gains the "brush: " prefix, as the "bash" to "brush: bash" result shows.
        assertEquals("brush: bash", settings.getProperty("JEDITOR_HIGHLIGHT_LANGUAGE").getValue());
        assertEquals(defaultStyles, settings.getProperty("JEDITOR_CUSTOM_STYLES").getValue());
        // The kept entry stays first, and the missing entries are appended after it.
        assertEquals(List.of("JEDITOR_TOOLBAR_BOLD", "JEDITOR_TOOLBAR_MATHJAX", "JEDITOR_TOOLBAR_TABS"),
                settings.getProperty("JEDITOR_TOOLBAR_ORDER").getParams().get("order"));
        assertEquals("1.43", settings.getProperty("JEDITOR_INIT_FLAG").getValue());
    }

    @Test
    void noAdminPageForOthers() throws Exception {
        // A plain user gets 403, while a request with no credentials gets 401.
        assertEquals(403, get(ADMIN + "JeditorSettingsAction!default.jspa", "user").statusCode());
        assertEquals(401, get(ADMIN + "JeditorSettingsAction!default.jspa", null).statusCode());
    }
}
