/*
 * Opens issue pages, edit pages and admin pages of the running host over HTTP, as admin or another
 * user, and pulls the expected fragments out of the HTML with regular expressions. part cuts out
 * one element's line by its id, data and json read a page-data value the way the editor's scripts
 * do, and issue creates an issue through the host and loads it through IssueManager. Some tests
 * change global state, namely the RENDER_WIKI_AS_TEXT setting and the service-desk plug-in, and
 * set it back at their end. If an assertion fails before that point, the change stays in place for
 * later tests.
 */
package com.welsarix.jeditor.renderer;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.jupiter.api.Test;
import standin.HostCase;
import standin.HostJira;
import standin.HostUser;
import standin.Services;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The issue page, its edit page and the page data, opened in the running host as a user would. */
class IssuePageTest extends HostCase {
    /**
     * Base path of the plug-in's own REST resources, used here for its settings calls.
     */
    private static final String REST = "/rest/jeditor/1.0";

    /**
     * Fetches a page as admin and fails, with the body as the message, unless the status is 200.
     * Callers can then parse the returned HTML directly.
     */
    private static String page(String path) throws Exception {
        var page = get(path, "admin");
        assertEquals(200, page.statusCode(), page.body());
        return page.body();
    }

    /** The line of the page that starts with this element id. */
    private static String part(String page, String id) {
        // ".*" does not cross a line end, so the match runs from the element's opening div to the
        // end of that line only. The assertions therefore depend on the element and its content
        // being written on one line.
        Matcher m = Pattern.compile("<div id=\"" + id + "\".*").matcher(page);
        assertTrue(m.find(), id + " in " + page);
        return m.group();
    }

    /** A data provider's value as the editor's scripts read it from the page. */
    private static String data(String page, String key) {
        // Group 1 keeps the surrounding quotes of the JSON string literal in the script. The
        // greedy ".*" makes the match end at the last quote-semicolon on the line.
        Matcher m = Pattern.compile("WRM\\._unparsedData\\[\"com\\.welsarix\\.jeditor:jeditor-page-data\\." + key + "\"]=(\".*\");").matcher(page);
        assertTrue(m.find(), key);
        Gson gson = new Gson();
        // Decodes twice. The first decoding undoes the string literal in the script, which leaves
        // the provider's output, itself a JSON string. The second decoding unwraps that output.
        // For example, the page text "\"true\"" becomes "true" and then true, which is the value
        // the async-loading-mode check expects.
        return gson.fromJson(gson.fromJson(m.group(1), String.class), String.class);
    }

    private static JsonObject json(String page, String key) {
        // The value is unescaped once more with UNESCAPE_JSON before it is parsed, because
        // object-valued providers arrive as escaped JSON text.
        return JsonParser.parseString(StringEscapeUtils.UNESCAPE_JSON.translate(data(page, key))).getAsJsonObject();
    }

    /** Switches the service-desk plug-in through the plug-in manager's REST, as an admin does. */
    private static void serviceDesk(boolean enabled) throws Exception {
        // This json call is HostCase's four-argument HTTP helper, not the two-argument page reader
        // in this class. The plug-in manager must answer 200 for the switch to count.
        assertEquals(200, json("PUT", "/rest/plugins/1.0/com.atlassian.servicedesk-key", "admin", "{\"enabled\":" + enabled + "}").statusCode());
    }

    private static Issue issue(String project, String description) throws Exception {
        // The result of createIssue is passed to IssueManager, so the test works on the host's
        // Issue object. "10000" is the issue type id that the page later shows in
        // jeditorIssueTypeId.
        return Services.get(IssueManager.class).getIssueObject(createIssue(project, "10000", "Page test", description));
    }

    @Test
    void editorRendererRendersHtmlWikiAndText() throws Exception {
        // The issue starts with an empty description so that the attachment exists before a
        // description that points to it is written.
        Issue issue = issue("TEST", "");
        File file = Files.createTempFile("pic", ".png").toFile();
        // The file holds only three bytes; the test uses just the attachment record and its id.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        String attachmentId = HostJira.attach(issue.getKey(), file, "pic.png", "image/png", HostUser.byName("admin")).getTo();
        // One description mixes an issue key, an attachment image, a script and an onclick
        // handler, so a single render checks linking, image paths and filtering together.
        HostJira.updateIssue(issue.getKey(), Map.of("description", "<p>See TEST-1 <img src=\"/jira/secure/attachment/" + attachmentId
                + "/pic.png\"><script>alert(1)</script><b onclick=\"steal()\">bold</b></p>"), HostUser.byName("admin"));
        Long comment = HostJira.addComment(issue.getKey(), "<p>Comment on TEST-2</p>", HostUser.byName("admin")).getId();
        String page = page("/browse/" + issue.getKey());
        // The rendered description is a visible preview followed by hidden parts. Everything
        // before the first je_sep counts as the preview, so text found only in the hidden data
        // cannot satisfy the preview assertions.
        String description = part(page, "description-val"), preview = description.substring(0, description.indexOf("je_sep"));
        assertTrue(preview.contains("<a class=\"issue-link\" href=\"" + host.baseUrl() + "/browse/TEST-1\">TEST-1</a>"), preview);
        assertTrue(preview.contains("<img src=\"/jira/secure/attachment/" + attachmentId + "/pic.png\">") && preview.contains("<b>bold</b>"), preview);
        // The script element and the onclick attribute must be gone, while the b element itself
        // survives, as the check above shows.
        assertFalse(preview.contains("<script") || preview.contains("onclick"), preview);
        // Each of these hidden divs must appear somewhere in the description element.
        for (String hidden : List.of("je_cdata", "je_pr_ssj", "je_pr_rrj", "je_pr_atj")) {
            assertTrue(description.contains("<div class='" + hidden), hidden);
        }
        // The hidden attachment data must name the new attachment by its id and file name,
        // followed directly by the name.
        assertTrue(description.contains("\"id\":\"" + attachmentId + "\",\"name\":\"pic.png\"") && description.contains("{\"sf\":true"), description);
        // Comments go through the same renderer, so TEST-2 in the comment must also become a link.
        assertTrue(part(page, "comment-" + comment).contains("/browse/TEST-2\">TEST-2</a>"));

        String wiki = issue("TEST", "Some *wiki* text").getKey();
        // A wiki-markup description gets the je_wiki wrapper with the required render-data div.
        assertTrue(part(page("/browse/" + wiki), "description-val").contains("je_wiki'><div class='je_rdata je_pr_required'>"));
        // With RENDER_WIKI_AS_TEXT on, the same description renders as je_text with the markup
        // left as written and renderer='text'. The setting is turned off again at the end so that
        // other tests see wiki rendering.
        assertEquals(200, form("PUT", REST + "/settings", "admin", Map.of("name", "RENDER_WIKI_AS_TEXT", "value", "true")).statusCode());
        String asText = part(page("/browse/" + wiki), "description-val");
        assertTrue(asText.contains("je_text'><div class='je_rdata je_pr_required'>Some *wiki* text</div>") && asText.contains("renderer='text'"), asText);
        assertEquals(200, form("PUT", REST + "/settings", "admin", Map.of("name", "RENDER_WIKI_AS_TEXT", "value", "false")).statusCode());
    }

    @Test
    void attachmentDataKeepsAFileNameWithAnArrow() throws Exception {
        Issue issue = issue("TEST", "<p>x</p>");
        // The file name contains "-->", which the page data has to carry inside an HTML comment.
        HostJira.attach(issue.getKey(), Files.createTempFile("pic", ".png").toFile(), "before-->after.png", "image/png", HostUser.byName("admin"));
        // the page data as a browser reads it: the comment ends at the first "-->"
        String data = first("je_pr_atj je_cgt' style='display:none'><!--(.*?)-->", page("/browse/" + issue.getKey()));
        // The lazy group stops at the first "-->". The name can therefore read back whole only if
        // the page data contains no literal "-->" before the comment's real end.
        assertEquals("before-->after.png", JsonParser.parseString(data).getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    void withoutAnIssueTheTextIsEscaped() {
        for (String type : List.of(JEditorRendererPlugin.RENDERER_TYPE, JEditorWikiStyleRendererPlugin.RENDERER_TYPE)) {
            // Given a render context without an issue, both renderer types escape the markup
            // instead of rendering it, so the angle brackets become entities.
            assertEquals("a &lt;b&gt;bold&lt;/b&gt; word", HostJira.renderers.get(type).render("a <b>bold</b> word", new IssueRenderContext(null)));
        }
    }

    @Test
    void wikiStyleRendererRendersThroughTheEditorRenderer() throws Exception {
        // STYLE-1 is an issue the host already has. Its description comes out in the je_html
        // wrapper with issue keys linked, which shows that the wiki-style renderer hands its work
        // to the editor renderer.
        String html = part(page("/browse/STYLE-1"), "description-val");
        assertTrue(html.contains("je_html") && html.contains("<p>Fixed with <b><a class=\"issue-link\" href=\"" + host.baseUrl() + "/browse/TEST-2\">"), html);
        assertTrue(part(page("/browse/" + issue("STYLE", "Some *wiki* text").getKey()), "description-val").contains("je_wiki'><div class='je_rdata je_pr_required'>"));
    }

    @Test
    void editTransformsAndPlainText() throws Exception {
        Issue issue = issue("TEST", "Some *wiki* text");
        String form = page("/secure/EditIssue!default.jspa?key=" + issue.getKey());
        // The textarea holds the raw markup, then __JEDITOR_MARKUP_SEPARATOR__, then a run made
        // only of Base64 characters.
        String rendered = first(">Some \\*wiki\\* text__JEDITOR_MARKUP_SEPARATOR__([\\w+/=]+)</textarea>", form);
        // Decoded as UTF-8, the Base64 part must still contain the original words.
        assertTrue(new String(Base64.getDecoder().decode(rendered), StandardCharsets.UTF_8).contains("Some *wiki* text"), rendered);

        // The atl_token taken from the edit form is sent back with the POST.
        String token = first("name=\"atl_token\" value=\"([^\"]+)\"", form);
        Map<String, String> fields = Map.of("id", issue.getId().toString(), "atl_token", token, "description", "(flag) <p>Look <b>here</b></p>");
        // A 302 redirect is the sign that the host accepted the edit.
        assertEquals(302, form("POST", "/secure/EditIssue.jspa", "admin", fields).statusCode());
        String page = page("/browse/" + issue.getKey());
        // "(flag)" is turned into an emoticon image whose source is an absolute URL under the
        // host's base URL.
        assertTrue(part(page, "description-val").contains("<img class='emoticon' src='" + host.baseUrl() + "/images/icons/emoticons/flag.png'"), page);
        // The meta description holds the text with all tags stripped. The leading space is what
        // remains between the removed emoticon and the paragraph.
        assertTrue(page.contains("<meta name=\"description\" content=\" Look here\">"), page);
    }

    @Test
    void webPanelsAndConditions() throws Exception {
        // Stores a signature for dev as a user property; 201 means it was created. dev's page then
        // shows "Regards, Dev", while admin's signature span stays empty.
        assertEquals(201, json("PUT", "/rest/api/2/user/properties/jeditorsignature?username=dev", "dev", "{\"value\":\"Regards, Dev\"}").statusCode());
        Issue issue = issue("TEST", "<p>x</p>");
        String page = page("/browse/" + issue.getKey());
        // Hidden spans hand the issue type id, project id and issue id to the page scripts.
        assertTrue(page.contains("<span id=\"jeditorIssueTypeId\">10000</span><span id=\"jeditorProjectId\">10000</span><span id=\"jeditorIssueId\">"
                + issue.getId() + "</span>"), page);
        assertTrue(page.contains("<span id=\"jeditorUserGroups\">jira-administrators,jira-software-users</span><span id=\"jeditorUserSignature\"></span>"), page);
        String dev = get("/browse/" + issue.getKey(), "dev").body();
        assertTrue(dev.contains("<span id=\"jeditorUserGroups\">developers,jira-servicedesk-users,jira-software-users</span>"
                + "<span id=\"jeditorUserSignature\">Regards, Dev</span>"), dev);
        // The templates token must be exactly five word characters.
        assertTrue(Pattern.compile("<span id=\"jeditorTemplatesToken\">\\w{5}</span>").matcher(page).find(), page);
        assertTrue(page.contains("<span id=\"agentComments\">[]</span><span id=\"jeditorSdSettings\">{'enableAllAgentComments':false,'autoInit':true}</span>"), page);
        assertTrue(page.contains("<span id=\"fieldSchemes\">[]</span>") && page.contains("<span id=\"templates\">{}</span>"), page);
        assertTrue(page.contains("<a id=\"jeditor-project-settings\" href=\"/jira/plugins/servlet/jeditor-project-config/TEST/templates\">"), page);
        assertTrue(page.contains("id=\"jeditor-admin-sdscheme\"") && page.contains("id=\"jeditor-admin-settings\""), page);

        // WIKI-1 is in a project whose page must show neither project settings link.
        String wiki = page("/browse/WIKI-1");
        assertFalse(wiki.contains("jeditor-project-settings") || wiki.contains("jeditor-project-level-settings"), wiki);
        // With the service-desk plug-in off, its three panels disappear while the general and
        // project settings stay. The plug-in is switched back on at the end for later tests.
        serviceDesk(false);
        String noDesk = page("/browse/" + issue.getKey());
        assertFalse(noDesk.contains("jeditor-admin-sdscheme") || noDesk.contains("jeditor-agent-comment-settings")
                || noDesk.contains("jeditor-customer-portal-settings"), noDesk);
        assertTrue(noDesk.contains("id=\"jeditor-admin-settings\"") && noDesk.contains("id=\"jeditor-project-settings\""), noDesk);
        serviceDesk(true);
    }

    @Test
    void pageDataFollowsSettings() throws Exception {
        // Reads the default values from the admin page before anything is changed.
        String admin = page("/secure/admin/JeditorSettingsAction!default.jspa");
        assertEquals("false", json(admin, "settings").getAsJsonObject("general").get("IMAGE_SHADOW").getAsString());
        assertEquals("true", json(admin, "settings").getAsJsonObject("security").get("XSS_FILTER_ENABLED").getAsString());
        assertEquals("true", json(admin, "sd-settings").getAsJsonObject("security").get("SD_CUSTOMERS_CAN_SEE_EMBEDS").getAsString());
        assertEquals("true", json(admin, "advanced-params").getAsJsonObject("defaultParams").get("ASYNC_EDITOR_LOADING").getAsString());
        assertEquals("false", json(admin, "sd-advanced-params").getAsJsonObject("defaultParams").get("SD_DISABLE_DND").getAsString());
        assertTrue(json(admin, "paste-filter").getAsJsonObject("defaultParams").has("blockquote"));
        assertEquals("true", data(admin, "async-loading-mode"));
        assertEquals("3.25.6", data(admin, "app-version"));
        assertEquals("false", data(admin, "sd-is-in-customer-context"));
        // Keeps the current settings-version so it can be compared after the changes.
        String version = data(admin, "settings-version");

        // Three changes go through three endpoints: a general setting, an advanced parameter and a
        // toolbar.
        assertEquals(200, form("PUT", REST + "/settings", "admin", Map.of("name", "IMAGE_SHADOW", "value", "true")).statusCode());
        assertEquals(200, form("PUT", REST + "/advanced", "admin", Map.of("name", "ASYNC_EDITOR_LOADING", "value", "false")).statusCode());
        assertEquals(200, form("PUT", REST + "/toolbar", "admin", Map.of("name", "Full", "config", "[\"Bold\"]")).statusCode());
        String page = page("/browse/TEST-1");
        assertEquals("true", json(page, "settings").getAsJsonObject("general").get("IMAGE_SHADOW").getAsString());
        // IMAGE_SHADOW, changed once, shows up in both settings and sd-settings.
        assertEquals("true", json(page, "sd-settings").getAsJsonObject("general").get("IMAGE_SHADOW").getAsString());
        // The changed advanced parameter appears under cachedParams, and async-loading-mode
        // follows it to "false".
        assertEquals("false", json(page, "advanced-params").getAsJsonObject("cachedParams").get("ASYNC_EDITOR_LOADING").getAsString());
        assertEquals("false", data(page, "async-loading-mode"));
        // After the changes, settings-version must differ from the value read before them.
        assertNotEquals(version, data(page, "settings-version"));
    }
}
