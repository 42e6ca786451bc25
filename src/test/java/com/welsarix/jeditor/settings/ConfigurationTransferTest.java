/*
 * Checks the configuration export and import endpoints against values an admin sets through the
 * plug-in's REST calls and admin actions. The change method sets every carried kind of value
 * (settings, a security flag, toolbars, a font dropdown, custom CSS and JS, one replace rule and
 * one SD toolbar) tagged with a word. The tests then export, change again, and import in REPLACE
 * or MERGE mode, reading the served pages back to see which values won. ruleId and sdToolbarId are
 * static so that every call to change, across all tests, replaces the one rule and updates the one
 * SD toolbar instead of adding more.
 */
package com.welsarix.jeditor.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Configuration export and import through the configuration manager stand-in, against settings an admin changes in the running host. */
class ConfigurationTransferTest extends HostCase {
    private static final String REST = "/rest/jeditor/1.0";
    private static final String ADMIN = "/secure/admin/";
    /**
     * Id of the replace rule the last change added; change deletes it before adding the next one.
     */
    private static String ruleId;
    /**
     * Id of the SD toolbar the first change created; later calls update that toolbar in place.
     */
    private static String sdToolbarId;

    private static String ok(HttpResponse<String> response) {
        // Any 2xx status passes, since the action and import calls may answer with other success
        // codes than 200.
        assertTrue(response.statusCode() / 100 == 2, response.statusCode() + " " + response.body());
        return response.body();
    }

    private static String page(String action) throws Exception {
        // The !default command renders each admin action's page.
        return ok(get(ADMIN + action + "!default.jspa", "admin"));
    }

    /** Sets every kind of value the transfer carries to one tagged with {@code tag}; the previous replace rule and SD toolbar give way to the new ones. */
    private static void change(String tag, String button, String width, boolean flag) throws Exception {
        ok(form("PUT", REST + "/settings", "admin", Map.of("name", "EDITABLE_WIDTH", "value", width)));
        Map<String, String> flags = Map.of("xss-filter-enabled", "true", "xss-iframe-allowed", "true", "user-files-require-auth", "true",
                "editor-files-require-auth", "true", "uploads-require-auth", "true", "uploads-require-permission", "false",
                "cors-allowed", String.valueOf(flag), "insert-images-as-links", "false");
        ok(form("POST", REST + "/security/unmapped", "admin", flags));
        ok(form("PUT", REST + "/toolbar", "admin", Map.of("name", "Full", "config", "[\"Bold\",\"" + button + "\"]")));
        ok(form("PUT", REST + "/toolbar", "admin", Map.of("name", "Mini", "config", "[\"" + button + "\",\"/\"]")));
        ok(form("POST", REST + "/dropdown/DROPDOWN_CONFIG_FONT", "admin", Map.of("config", "{\"" + tag + "\":\"" + tag + ";\"}")));
        // Custom CSS and JS are saved through their admin actions rather than through REST.
        command("JeditorCustomCSSAction", "saveConfiguration", Map.of("JEDITOR_CUSTOM_CSS", "." + tag + " { color: red }"));
        command("CustomJSAction", "saveConfiguration", Map.of("JEDITOR_CUSTOM_JS", "alert('" + tag + "');"));
        // The previous rule is removed first so only the current tag's rule is served, which the
        // MERGE test relies on to see the old rule come back.
        if (ruleId != null) {
            command("ReplaceAction", "deleteRules", Map.of("replace_rules", ruleId));
        }
        // The new rule's id is read from the label the action's answer shows, for example "> beta
        // -> beta-fixed</label>".
        ruleId = first("value=\"(\\w+)\"> " + tag + " -> " + tag + "-fixed</label>",
                command("ReplaceAction", "addRule", Map.of("replace_from", tag, "replace_to", tag + "-fixed")));
        Map<String, String> toolbar = new HashMap<>(Map.of("name", tag, "config", "[{\"name\":\"" + tag + "\",\"enabled\":true}]"));
        if (sdToolbarId == null) {
            // The create answer may be JSON or XML, so the same two-branch pattern as elsewhere
            // pulls out the id.
            Matcher id = Pattern.compile("\"id\":\"(\\d+)\"|<id>(\\d+)</id>").matcher(ok(form("PUT", REST + "/sd/toolbar", "admin", toolbar)));
            assertTrue(id.find());
            sdToolbarId = id.group(1) != null ? id.group(1) : id.group(2);
        } else {
            toolbar.put("id", sdToolbarId);
            ok(form("POST", REST + "/sd/toolbar", "admin", toolbar));
        }
    }

    private static String export() throws Exception {
        return ok(get("/standin/cmj/export", "admin"));
    }

    private static void importAs(String mode, String json) throws Exception {
        // mode is REPLACE or MERGE and selects how the import treats values already stored.
        ok(json("POST", "/standin/cmj/import?mode=" + mode, "admin", json));
    }

    /** What the plug-in serves of the values {@link #change} sets. */
    private static String served() throws Exception {
        // All the pages are joined into one string so a single contains check can find any served
        // value.
        return page("JeditorSettingsAction") + page("JeditorSecurityAction") + page("JeditorCustomCSSAction") + page("CustomJSAction")
                + page("ReplaceAction") + page("ServiceDeskToolbarAction") + ok(get("/plugins/servlet/jeditor_ck_provider.jsp?file=config.js", "admin"));
    }

    private static void assertServes(String served, String tag, String button, String width, boolean flag) {
        for (String value : new String[]{"<td>EDITABLE_WIDTH</td><td>" + width + "</td>", "<td>CORS_ALLOWED</td><td>" + flag + "</td>",
                ">." + tag + " { color: red }</textarea>", ">alert('" + tag + "');</textarea>", "> " + tag + " -> " + tag + "-fixed</label>",
                "<h2>" + tag + "</h2>", "<li>" + tag + ": true</li>", "['JEDITOR_FULL_TOOLBAR_CONFIG']=[\"Bold\",\"" + button + "\"];",
                "['JEDITOR_MINI_TOOLBAR_CONFIG']=[\"" + button + "\",\"/\"];",
                "['JEDITOR_FONT_CONFIG']={\"" + tag + "\":\"" + tag + ";\"};"}) {
            // The failure message is the fragment that was not found.
            assertTrue(served.contains(value), value);
        }
    }

    @Test
    void exportCarriesTheChangedValues() throws Exception {
        change("alpha", "Italic", "777", true);
        JsonNode json = new ObjectMapper().readTree(export());
        // The export nests settings and security flags under their own objects, read here with
        // JSON pointers.
        assertEquals("777", json.at("/settings/EDITABLE_WIDTH").asText());
        assertEquals("true", json.at("/securitySettings/CORS_ALLOWED").asText());
        assertEquals("[\"Bold\",\"Italic\"]", json.get("fullToolbar").asText());
        assertEquals("[\"Italic\",\"/\"]", json.get("miniToolbar").asText());
        assertEquals("{\"alpha\":\"alpha;\"}", json.at("/dropdowns/DROPDOWN_CONFIG_FONT").asText());
        assertEquals(".alpha { color: red }", json.get("customCss").asText());
        // Custom JS is exported Base64-encoded from its UTF-8 bytes, while custom CSS is exported
        // as plain text.
        assertEquals(Base64.getEncoder().encodeToString("alert('alpha');".getBytes(StandardCharsets.UTF_8)), json.get("customJs").asText());
        assertEquals("alpha-fixed", json.at("/replaceRules/alpha").asText());
        // SD toolbars are keyed by name in the export, with the config as a string.
        assertEquals("[{\"name\":\"alpha\",\"enabled\":true}]", json.at("/sdToolbars/alpha").asText());
    }

    @Test
    void importWritesEverythingTheExportCarried() throws Exception {
        change("beta", "Underline", "701", true);
        String exported = export();
        change("gamma", "Link", "702", false);
        // REPLACE must bring back every beta value after gamma overwrote them all.
        importAs("REPLACE", exported);
        assertServes(served(), "beta", "Underline", "701", true);
    }

    @Test
    void mergeAddsOnlyServiceDeskToolbarsAndReplaceRules() throws Exception {
        change("delta", "Table", "703", true);
        String exported = export();
        change("epsilon", "Smiley", "704", false);
        // The browse page lists SD toolbar names, and delta's toolbar was renamed to epsilon by
        // the last change.
        assertFalse(ok(get("/browse/TEST-1", "admin")).contains("\"name\":\"delta\""));
        importAs("MERGE", exported);
        // MERGE adds delta's SD toolbar back as another toolbar next to epsilon's.
        assertTrue(ok(get("/browse/TEST-1", "admin")).contains("\"name\":\"delta\""));
        String served = served();
        // Settings, toolbars, CSS and JS keep the epsilon values after a MERGE.
        assertServes(served, "epsilon", "Smiley", "704", false);
        assertTrue(served.contains("> delta -> delta-fixed</label>") && served.contains("<h2>delta</h2>"), served);
        // Neither delta's CSS nor its Table button returns, so MERGE leaves all but SD toolbars
        // and replace rules alone.
        assertFalse(served.contains(".delta {") || served.contains("\"Bold\",\"Table\"]"), served);
        // An unparsable import still answers with a 2xx status, and the served values stay exactly
        // as they were.
        importAs("REPLACE", "not a configuration");
        assertEquals(served, served());
    }
}
