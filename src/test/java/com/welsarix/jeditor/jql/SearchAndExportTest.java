/*
 * Exercises the plug-in's hasVisibleText JQL function and its CSV, TSV and Excel search-request
 * views over HTTP against the running host. Each test creates issues through key, then sends a
 * search or export request as the user account. It checks the response status, headers and body
 * text. q URL-encodes the JQL so that quotes, spaces and tildes survive in the query string.
 */
package com.welsarix.jeditor.jql;

import org.junit.jupiter.api.Test;
import standin.HostCase;
import standin.HostJira;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The hasVisibleText JQL function and the CSV, TSV and Excel search-request views, in the running host. */
class SearchAndExportTest extends HostCase {
    private static String q(String jql) {
        return URLEncoder.encode(jql, StandardCharsets.UTF_8);
    }

    private static String key(String projectKey, String summary, String description) throws Exception {
        // Every issue made here uses issue type 10000.
        return createIssue(projectKey, "10000", summary, description);
    }

    @Test
    void hasVisibleText() throws Exception {
        String shown = key("TEST", "Shown", "<p>A <b>Foo</b> here</p>");
        // Foo appears only inside an attribute, which must not count as visible text.
        String inTag = key("TEST", "In a tag", "<p><span title=\"Foo\">nothing</span></p>");
        // Text with no markup at all still matches.
        String plain = key("TEST", "Plain", "plain Foo text");
        String found = get("/rest/api/2/search?jql=" + q("project = TEST AND issue in hasVisibleText(\"Foo\")"), "user").body();
        assertTrue(found.contains("\"key\":\"" + shown + "\"") && found.contains("\"key\":\"" + plain + "\"")
                && !found.contains("\"key\":\"" + inTag + "\""), found);

        HttpResponse<String> none = get("/rest/api/2/search?jql=" + q("issue in hasVisibleText()"), "user");
        assertEquals(400, none.statusCode());
        // The function takes exactly one argument, so a call with none is answered 400 with the
        // argument-count message.
        assertTrue(none.body().contains("Function 'hasVisibleText' takes from 1 to 1 arguments, but 0 were given."), none.body());
    }

    @Test
    void csvAndTsv() throws Exception {
        String key = key("TEST", "Export me", "<p>Hello <b>big</b> Bananas</p><ul><li>one</li><li>two</li></ul>");
        // Fills a custom field as admin, and its value appears under the Notes column in the
        // export.
        HostJira.updateIssue(key, Map.of("customfield_10000", "<p>Some <i>notes</i></p>"), standin.HostUser.byName("admin"));
        // Matches on the word bananas, and ORDER BY key keeps the row order fixed.
        String jql = q("description ~ 'bananas' ORDER BY key");

        HttpResponse<String> csv = get("/sr/jira.issueviews:searchrequest-jeditor-csv-current-fields/temp/SearchRequest.csv?delimiter=;&jqlQuery=" + jql, "user");
        assertEquals(200, csv.statusCode());
        assertTrue(csv.headers().firstValue("Content-Disposition").orElse("").endsWith("exported.csv"));
        // The body opens with a byte order mark and puts the delimiter parameter ';' between
        // columns. HTML becomes plain text, and each list item becomes a line starting with '* '.
        assertEquals("\ufeffIssue Type;Key;Summary;Reporter;Description;Notes\nBug;" + key + ";Export me;Administrator;Hello big Bananas\n* one\n* two;Some notes\n",
                csv.body());

        // This request also passes delimiter=; but, as the assertion below shows, the TSV view
        // still separates columns with tabs.
        HttpResponse<String> tsv = get("/sr/jira.issueviews:searchrequest-jeditor-tsv-current-fields/temp/SearchRequest.tsv?delimiter=;&jqlQuery=" + jql, "user");
        assertTrue(tsv.headers().firstValue("Content-Disposition").orElse("").endsWith("exported.tsv"));
        assertTrue(tsv.body().startsWith("\ufeffIssue Type\tKey\tSummary\t") && tsv.body().contains("\tHello big Bananas\n* one\n* two\tSome notes\n"), tsv.body());
    }

    @Test
    void excel() throws Exception {
        String key = key("TEST", "Excel me", "<p style=\"color:red\">Red <script>alert(1)</script>Cherries</p>");
        String url = "/sr/jira.issueviews:searchrequest-jeditor-excel-current-fields/temp/SearchRequest.xls?jqlQuery=" + q("description ~ cherries");
        HttpResponse<String> xls = get(url, "user");
        assertEquals(200, xls.statusCode());
        assertTrue(xls.headers().firstValue("Content-Disposition").orElse("").endsWith("exported.xls"));
        String body = xls.body();
        assertTrue(body.contains("<th>Description</th>"), body);
        assertTrue(body.contains(">" + key + "<"), body);
        // The Excel view keeps the HTML markup and its style attribute but drops the script
        // element and its content.
        assertTrue(body.contains("<p style=\"color:red\">Red Cherries</p>"), body);
        assertFalse(body.contains("<script") || body.contains("alert"), body);

        // With Excel export switched off the view answers 404. The finally block switches export
        // back on, so later tests still see it enabled.
        setApplicationProperty("jira.export.excel.enabled", "false");
        try {
            assertEquals(404, get(url, "user").statusCode());
        } finally {
            setApplicationProperty("jira.export.excel.enabled", "true");
        }
    }
}
