/*
 * Checks IssueKeyRenderer.renderIssueKeys in the running host. Plain words must come back
 * unchanged, and a TEST key must become a link that carries data-issue-key. A resolved issue's key
 * is wrapped in del until its resolution is cleared again.
 */
package com.welsarix.jeditor.renderer;

import org.junit.jupiter.api.Test;
import standin.HostCase;
import standin.HostUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IssueKeyRendererTest extends HostCase {
    private static String render(String html) {
        return IssueKeyRenderer.renderIssueKeys(html, Collections.emptyList(), "http://h/jira",
                new ArrayList<>(List.of("TEST")), HostUser.byName("admin"));
    }

    @Test
    void aRunAtTheEndOfTheTextIsKeptWhole() {
        // "ABC" is at the very end of the text and is not a TEST key, so the run must come back
        // whole rather than cut short.
        assertEquals("Hello ABC", render("Hello ABC"));
        String linked = render("see TEST-1");
        assertTrue(linked.startsWith("see <a ") && linked.endsWith(">TEST-1</a>") && linked.contains("data-issue-key=\"TEST-1\""), linked);
    }

    @Test
    void aResolvedIssueIsStruckThrough() throws Exception {
        assertEquals(204, json("PUT", "/rest/api/2/issue/TEST-2", "admin", "{\"fields\":{\"resolution\":{\"name\":\"Done\"}}}").statusCode());
        // With resolution Done, the link text becomes <del>TEST-2</del>. The next PUT clears the
        // resolution so that later renders see TEST-2 unresolved again.
        assertTrue(render("see TEST-2").endsWith("><del>TEST-2</del></a>"), render("see TEST-2"));
        assertEquals(204, json("PUT", "/rest/api/2/issue/TEST-2", "admin", "{\"fields\":{\"resolution\":null}}").statusCode());
        assertTrue(render("see TEST-2").endsWith(">TEST-2</a>"), render("see TEST-2"));
    }
}
