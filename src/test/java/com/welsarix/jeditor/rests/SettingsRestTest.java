/*
 * Sets global plug-in settings through the REST resource as admin and checks each value where the
 * plug-in shows it again: the admin action pages, the generated config.js, or the settings
 * download. The single test walks through plain and advanced settings with their restore-defaults
 * calls, toolbars and dropdowns, the paste filter, the two security forms, extra settings,
 * wiki-mode projects and cache flushing. It checks the status codes for bad values, unknown names
 * and non-admin callers along the way. The steps share host state, so later checks rely on values
 * set earlier in the method.
 */
package com.welsarix.jeditor.rests;

import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Global settings REST calls in the running host, each read back from the admin pages, config.js or the settings download. */
class SettingsRestTest extends HostCase {
    private static final String REST = "/rest/jeditor/1.0";

    /**
     * Only the status code matters to most steps; the stored value is checked afterwards on a
     * page.
     */
    private static int send(String method, String path, String user, Map<String, String> fields) throws Exception {
        return form(method, REST + path, user, fields).statusCode();
    }

    private static String page(String action) throws Exception {
        // Admin pages render settings as <td>NAME</td><td>value</td> rows, which the asserts below
        // match literally.
        return get("/secure/admin/" + action + ".jspa", "admin").body();
    }

    @Test
    void settings() throws Exception {
        assertEquals(200, send("PUT", "/settings", "admin", Map.of("name", "EDITABLE_WIDTH", "value", "777")));
        assertTrue(page("JeditorSettingsAction").contains("<td>EDITABLE_WIDTH</td><td>777</td>"));
        // A non-numeric width is refused with 400 and the earlier 777 stays.
        assertEquals(400, send("PUT", "/settings", "admin", Map.of("name", "EDITABLE_WIDTH", "value", "wide")));
        // A non-admin caller gets 403.
        assertEquals(403, send("PUT", "/settings", "user", Map.of("name", "EDITABLE_WIDTH", "value", "5")));
        assertEquals(200, send("POST", "/settings/restoreDefaults", "admin", Map.of()));
        // After restoreDefaults the width shows its default of 600.
        assertTrue(page("JeditorSettingsAction").contains("<td>EDITABLE_WIDTH</td><td>600</td>"));

        assertEquals(200, send("PUT", "/advanced", "admin", Map.of("name", "TAB_NUM_MAX", "value", "42")));
        assertEquals(200, send("PUT", "/advanced", "admin", Map.of("name", "SD_DIR_AUTO", "value", "false")));
        assertTrue(page("JeditorAdvancedAction").contains("<td>TAB_NUM_MAX</td><td>42</td>"));
        assertEquals(200, send("POST", "/advanced/restoreDefaults", "admin", Map.of()));
        String advanced = page("JeditorAdvancedAction");
        // The general advanced restore empties TAB_NUM_MAX but keeps SD_DIR_AUTO at false; only
        // restoreSdDefaults clears the service desk setting.
        assertTrue(advanced.contains("<td>TAB_NUM_MAX</td><td></td>") && advanced.contains("<td>SD_DIR_AUTO</td><td>false</td>"));
        assertEquals(200, send("POST", "/advanced/restoreSdDefaults", "admin", Map.of()));
        assertTrue(page("JeditorAdvancedAction").contains("<td>SD_DIR_AUTO</td><td></td>"));

        assertEquals(200, send("PUT", "/toolbar", "admin", Map.of("name", "Full", "config", "[\"Bold\",\"Italic\"]")));
        assertEquals(200, send("PUT", "/toolbar", "admin", Map.of("name", "Mini", "config", "[\"Bold\",\"/\"]")));
        // A toolbar PUT without config is a 400, whichever toolbar it names.
        assertEquals(400, send("PUT", "/toolbar", "admin", Map.of("name", "Full")));
        assertEquals(200, send("POST", "/dropdown/DROPDOWN_CONFIG_FONT", "admin", Map.of("config", "{\"Arial\":\"Arial;\"}")));
        // An unknown dropdown type answers 500, not 400.
        assertEquals(500, send("POST", "/dropdown/NO_SUCH_TYPE", "admin", Map.of("config", "{}")));
        // config.js exposes the Full and Mini toolbars and the font dropdown under JEDITOR_
        // FULL_TOOLBAR, MINI_TOOLBAR and FONT keys, each written as key=value;.
        String config = get("/plugins/servlet/jeditor_ck_provider.jsp?file=config.js", "admin").body();
        assertTrue(config.contains("['JEDITOR_FULL_TOOLBAR_CONFIG']=[\"Bold\",\"Italic\"];")
                && config.contains("['JEDITOR_MINI_TOOLBAR_CONFIG']=[\"Bold\",\"/\"];")
                && config.contains("['JEDITOR_FONT_CONFIG']={\"Arial\":\"Arial;\"};"), config);

        assertEquals(200, send("POST", "/pastefilter", "admin", Map.of("pasteFilterJson", "{\"p\":{\"color\":[\"red\"]}}")));
        // The paste filter must parse as JSON; the broken value is refused and the earlier filter
        // stays on the page.
        assertEquals(400, send("POST", "/pastefilter", "admin", Map.of("pasteFilterJson", "{broken")));
        assertTrue(page("JeditorPasteFilterAction").contains("<pre id=\"pasteFilter\">{\"p\":{\"color\":[\"red\"]}}</pre>"));

        assertEquals(200, send("POST", "/security/sd", "admin", Map.of("sd-insert-images-as-links", "true", "sd-customers-can-see-embeds", "false")));
        // The SD security form refuses a value that is not true or false.
        assertEquals(400, send("POST", "/security/sd", "admin", Map.of("sd-insert-images-as-links", "maybe")));
        assertTrue(page("JeditorServiceDeskSecurityAction").contains("<td>SD_CUSTOMERS_CAN_SEE_EMBEDS</td><td>false</td>"));
        Map<String, String> flags = Map.of("xss-filter-enabled", "true", "xss-iframe-allowed", "true", "user-files-require-auth", "true",
                "editor-files-require-auth", "true", "uploads-require-auth", "true", "uploads-require-permission", "false",
                "cors-allowed", "true", "insert-images-as-links", "false");
        // The unmapped security form is sent all eight flags together.
        assertEquals(200, send("POST", "/security/unmapped", "admin", flags));
        assertTrue(page("JeditorSecurityAction").contains("<td>CORS_ALLOWED</td><td>true</td>"));
        Map<String, String> words = new HashMap<>(flags);
        words.put("uploads-require-permission", "yes");
        // On this form "yes" is accepted and shown as true, unlike the "maybe" that the SD form
        // refused.
        assertEquals(200, send("POST", "/security/unmapped", "admin", words));
        assertTrue(page("JeditorSecurityAction").contains("<td>UPLOADS_REQUIRE_PERMISSION</td><td>true</td>"));

        // The value is stored and exported exactly as sent, as the download check below shows.
        assertEquals(200, send("POST", "/extraSettings", "admin", Map.of("extraSettings", "eyJ4eSI6MTJ9")));
        assertEquals(400, send("POST", "/extraSettings", "admin", Map.of()));
        assertEquals(200, send("POST", "/wikimode/activeProjects", "admin", Map.of("id", "10000", "active", "true")));
        HttpResponse<String> download = get(REST + "/configuration", "admin");
        // The configuration download is served as an attachment named jeditor_settings.txt.
        assertEquals("attachment; filename=\"jeditor_settings.txt\"", download.headers().firstValue("Content-Disposition").orElse(""));
        // The download carries the extra JSON under JEDITOR_EXTRA_JSON with its label, and the
        // wiki-mode project 10000 with its key TEST and active flag.
        assertTrue(download.body().contains("\"name\":\"JEDITOR_EXTRA_JSON\",\"label\":\"Extra JSON settings\",\"value\":\"eyJ4eSI6MTJ9\"")
                && download.body().contains("\"10000\":{\"name\":\"\",\"key\":\"TEST\",\"id\":\"10000\",\"active\":\"true\"}"), download.body());

        String before = settingsVersion();
        HttpResponse<String> flushed = get(REST + "/jeditorcache/flush/config", "admin");
        assertEquals("The cache has been cleared. Any stored data has been removed.", flushed.body());
        // Flushing the config cache changes the settings version, so clients can tell the
        // configuration may have changed.
        assertNotEquals(before, settingsVersion());
        for (String cache : new String[]{"all", "templates", "projects"}) {
            assertEquals(200, get(REST + "/jeditorcache/flush/" + cache, "admin").statusCode());
        }
        // An unknown cache name is a 400.
        assertEquals(400, get(REST + "/jeditorcache/flush/everything", "admin").statusCode());
    }
}
