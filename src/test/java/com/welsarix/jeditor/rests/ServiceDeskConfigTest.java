/*
 * Drives the service desk configuration endpoints under /sd/ (toolbars, field schemes, settings
 * and agent comment configurations) over HTTP as admin, then checks what each call stored by
 * reading the plug-in's SD cache bean from the host's Spring context. Each test creates a record,
 * takes its id from the answer with id, updates it and deletes it. It also checks the status and
 * exact error text for missing or unknown input. The cache string formats asserted here
 * (single-quoted 'id':'config' pairs for toolbars, JSON-like text for the others) are what the
 * cache builds from the stored records.
 */
package com.welsarix.jeditor.rests;

import com.welsarix.jeditor.factories.SDCache;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The service desk configuration REST (/sd/...) called in the running host; the plug-in's SD cache reads the stored state back. */
class ServiceDeskConfigTest extends HostCase {
    private static final String SD = "/rest/jeditor/1.0/sd/";

    /**
     * Fails the test unless the status is 200, with the body as the failure message, and returns
     * the body so it can feed straight into id.
     */
    private static String ok(HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /** The new record's id from the answer: JSON, or XML where the method names no media type and the client asks for none. */
    private static String id(String json) {
        // The two alternatives fill different groups: {"id":"12"} sets group 1 to "12", while
        // <id>12</id> leaves group 1 null and sets group 2 to "12".
        Matcher m = Pattern.compile("\"id\":\"(\\d+)\"|<id>(\\d+)</id>").matcher(json);
        assertTrue(m.find(), json);
        // Only one alternative can match at a time, so exactly one group is non-null after find
        // succeeds.
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static String cached(String type) {
        // The type names the slice of cached configuration, such as "toolbars", "fieldSchemes",
        // "settings" or "agentComments"; the cache is read after each call, so these asserts
        // depend on the REST calls refreshing it.
        return host.spring.getBean(SDCache.class).getCachedConfigByType(type);
    }

    @Test
    void toolbar() throws Exception {
        // A PUT without the config field is rejected with 400 before anything is stored.
        HttpResponse<String> missing = form("PUT", SD + "toolbar", "admin", Map.of("name", "T"));
        assertEquals(400, missing.statusCode());
        assertEquals("Missing required parameter CONFIG", missing.body());
        String id = id(ok(form("PUT", SD + "toolbar", "admin", Map.of("name", "Agents", "config", "[{\"name\":\"Bold\"}]"))));
        // The toolbar cache keeps each toolbar as 'id':'config'; with id 12 the entry reads
        // '12':'[{"name":"Bold"}]'.
        assertTrue(cached("toolbars").contains("'" + id + "':'[{\"name\":\"Bold\"}]'"), cached("toolbars"));
        ok(form("POST", SD + "toolbar", "admin", Map.of("id", id, "name", "Agents", "config", "[{\"name\":\"Link\"}]")));
        assertTrue(cached("toolbars").contains("'" + id + "':'[{\"name\":\"Link\"}]'"), cached("toolbars"));
        ok(call("DELETE", SD + "toolbar/" + id, "admin", null, null));
        assertFalse(cached("toolbars").contains("'" + id + "'"), cached("toolbars"));
        // A second delete of the same id finds nothing and answers 500 with the id in the message.
        HttpResponse<String> unknown = call("DELETE", SD + "toolbar/" + id, "admin", null, null);
        assertEquals(500, unknown.statusCode());
        assertEquals("Failed to delete toolbar with id " + id, unknown.body());
    }

    @Test
    void scheme() throws Exception {
        Map<String, String> fields = Map.of("portalId", "1", "requestId", "2", "fieldId", "description", "toolbarId", "3", "templateId", "4");
        // Without fieldId the create is refused; only the message is checked here.
        assertEquals("Missing required parameter FIELD ID", form("PUT", SD + "scheme", "admin", Map.of("portalId", "1", "requestId", "2")).body());
        String id = id(ok(form("PUT", SD + "scheme", "admin", fields)));
        String read = ok(get(SD + "scheme/" + id, "admin"));
        assertTrue(read.contains("\"fieldId\":\"description\"") && read.contains("\"toolbarId\":\"3\""), read);
        // A mutable copy is needed because Map.of is immutable and put would throw.
        Map<String, String> update = new java.util.HashMap<>(fields);
        update.put("id", id);
        update.put("toolbarId", "5");
        ok(form("POST", SD + "scheme", "admin", update));
        assertTrue(ok(get(SD + "scheme/" + id, "admin")).contains("\"toolbarId\":\"5\""));
        assertTrue(cached("fieldSchemes").contains("\"toolbarId\":\"5\""), cached("fieldSchemes"));
        ok(call("DELETE", SD + "scheme/" + id, "admin", null, null));
        // Once deleted, reading the scheme answers 500 rather than 404.
        HttpResponse<String> gone = get(SD + "scheme/" + id, "admin");
        assertEquals(500, gone.statusCode());
        assertEquals("Failed to find scheme with id " + id, gone.body());
    }

    @Test
    void settings() throws Exception {
        // An update with no fields at all is a 400.
        HttpResponse<String> none = form("POST", SD + "settings", "admin", Map.of());
        assertEquals(400, none.statusCode());
        assertEquals("No update parameters provided", none.body());
        ok(form("POST", SD + "settings", "admin", Map.of("autoInit", "false")));
        ok(form("POST", SD + "settings", "admin", Map.of("enableAllAgentComments", "true")));
        // The two POSTs each set one flag, and the cache holds both, so a settings update leaves
        // the flags it is not given in place.
        assertEquals("{'enableAllAgentComments':true,'autoInit':false}", cached("settings"));
    }

    @Test
    void agentComment() throws Exception {
        HttpResponse<String> noTypes = form("POST", SD + "agentcomment", "admin", Map.of("portalId", "1", "projectId", "10000"));
        assertEquals(400, noTypes.statusCode());
        assertEquals("At least one request type is required", noTypes.body());
        // An empty values field is not caught by the 400 check for missing request types; the
        // create fails later and answers 500.
        HttpResponse<String> emptyTypes = form("POST", SD + "agentcomment", "admin", Map.of("portalId", "1", "projectId", "10000", "values", ""));
        assertEquals(500, emptyTypes.statusCode());
        assertEquals("Failed to create a SD agent comment configuration", emptyTypes.body());
        String id = id(ok(form("POST", SD + "agentcomment", "admin", Map.of("portalId", "1", "projectId", "10000", "values", "7,8"))));
        assertTrue(cached("agentComments").contains("\"types\":\"7,8\""), cached("agentComments"));
        // The POST carries an id, so it updates the existing record and answers with that same id;
        // selectAll switches it to all request types.
        String updated = ok(form("POST", SD + "agentcomment", "admin", Map.of("id", id, "portalId", "1", "projectId", "10000", "selectAll", "true")));
        assertEquals(id, id(updated));
        // With selectAll the record keeps allTypes true and an empty types list instead of "7,8".
        assertTrue(cached("agentComments").contains("\"allTypes\":true,\"types\":\"\""), cached("agentComments"));
        ok(call("DELETE", SD + "agentcomment/" + id, "admin", null, null));
        // The cache is an empty list here, so this test expects no other agent comment
        // configuration to be stored.
        assertEquals("[]", cached("agentComments"));
        assertEquals(500, call("DELETE", SD + "agentcomment/" + id, "admin", null, null).statusCode());
    }
}
