/*
 * Drives Jira's REST issue calls as different users against the running host and checks what the
 * plug-in's listeners do after each event. The checked behaviours are rewriting flag markers in
 * comments, linking mentioned issue keys, turning editor uploads into attachments, mailing
 * mentions, prepopulating blank fields from templates, and deleting uploads no text refers to.
 * Plug-in settings are switched through set, which PUTs to the plug-in's REST resource as admin
 * before each scenario. Files go up through the editor's upload servlet. The uploads helper reads
 * stored files straight from the host home's data directory, so a test can see whether a file was
 * kept or removed.
 */
package com.welsarix.jeditor.listeners;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsarix.jeditor.mention.JEditorMentionIssueEvent;
import org.junit.jupiter.api.Test;
import standin.HostCase;
import standin.Services;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** Issue events fired by Jira's issue calls in the running host, and what the plug-in's listeners make of them. */
class IssueEventsTest extends HostCase {
    private static final Gson GSON = new Gson();
    /**
     * PNG bytes decoded once from base64, uploaded by upload; their length is compared with the
     * size Jira reports for the attachment.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    private static void set(String resource, String name, String value) throws Exception {
        // Each setting change must answer 200, so a test never goes on running against the old
        // value.
        assertEquals(200, form("PUT", "/rest/jeditor/1.0/" + resource, "admin", Map.of("name", name, "value", value)).statusCode());
    }

    private static String create(String project, String type, String description) throws Exception {
        return createIssue(project, type, "Event test", description);
    }

    private static String comment(String key, String user, String body) throws Exception {
        // Posts the body as JSON through Jira's comment resource and returns the new comment's id,
        // which later edits and deletes need.
        HttpResponse<String> added = json("POST", "/rest/api/2/issue/" + key + "/comment", user, GSON.toJson(Map.of("body", body)));
        assertEquals(201, added.statusCode(), added.body());
        return JsonParser.parseString(added.body()).getAsJsonObject().get("id").getAsString();
    }

    private static void edit(String path, String json) throws Exception {
        // Any 2xx status passes, since integer division by 100 maps, for example, 200 and 204 both
        // to 2.
        assertTrue(json("PUT", "/rest/api/2/issue/" + path, "admin", json).statusCode() / 100 == 2);
    }

    private static JsonObject fields(String key) throws Exception {
        HttpResponse<String> issue = get("/rest/api/2/issue/" + key, "admin");
        assertEquals(200, issue.statusCode(), issue.body());
        return JsonParser.parseString(issue.body()).getAsJsonObject().getAsJsonObject("fields");
    }

    private static List<String> links(String key) throws Exception {
        List<String> keys = new ArrayList<>();
        // Collects only outward links, in the order Jira lists them, and skips inward ones.
        for (JsonElement link : fields(key).getAsJsonArray("issuelinks")) {
            if (link.getAsJsonObject().has("outwardIssue")) keys.add(link.getAsJsonObject().getAsJsonObject("outwardIssue").get("key").getAsString());
        }
        return keys;
    }

    /** Uploads an image through the editor's uploader as the admin; answers the link the editor puts in the text. */
    private static String upload(String filename) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the PNG bytes pass through the String
        // unchanged.
        String link = HostCase.upload("/plugins/servlet/jeditor_file_uploader?projectKey=TEST", "admin", filename,
                new String(PNG, StandardCharsets.ISO_8859_1)).body().trim();
        // The uploader answers with the link text, and a ckupload image id in it shows the upload
        // was accepted.
        assertTrue(link.contains("jeditor_file_provider?imgId=ckupload"), link);
        return link;
    }

    private static String image(String link) {
        return "<p>See <img src=\"" + link + "\"></p>";
    }

    /** The stored upload files' names (temp… before an issue keeps them, ckupload… after). */
    private static List<String> uploads() throws Exception {
        // Before anything is uploaded there may be no data directory, so an empty list is returned
        // instead of walking a missing path.
        Path store = host.home.resolve("data");
        if (!Files.exists(store)) return List.of();
        try (Stream<Path> files = Files.walk(store)) {
            return files.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).collect(Collectors.toList());
        }
    }

    private static String uploadId(String link) {
        // Takes the digits after imgId=ckupload; for example, imgId=ckupload42 gives 42, matching
        // a stored file named ckupload42.
        Matcher m = Pattern.compile("imgId=ckupload(\\d+)").matcher(link);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void commentFlagIsRewritten() throws Exception {
        String key = create("TEST", "10000", "<p>Flags</p>");
        // The (flag) prefix in the body is what the listener replaces with the flag emoticon
        // image.
        String id = comment(key, "user", "(flag)<p>Needs review</p>");
        String flag = "<img class='emoticon' src='" + host.baseUrl() + "/images/icons/emoticons/flag.png'";
        JsonObject stored = fields(key).getAsJsonObject("comment").getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals(id, stored.get("id").getAsString());
        // The stored body starts with the flag image at the host's base URL, 16 pixels high.
        assertTrue(stored.get("body").getAsString().startsWith(flag + " height='16'"), stored.toString());
        edit(key + "/comment/" + id, GSON.toJson(Map.of("body", "(flagoff)<p>Reviewed</p>")));
        String edited = fields(key).getAsJsonObject("comment").getAsJsonArray("comments").get(0).getAsJsonObject().get("body").getAsString();
        // Editing the comment to (flagoff) yields the grey flag image instead, and the rest of the
        // body is kept.
        assertTrue(edited.startsWith(flag.replace("flag.png", "flag_grey.png")) && edited.endsWith("<p>Reviewed</p>"), edited);
    }

    @Test
    void issueKeysAreLinked() throws Exception {
        set("settings", "AUTOLINK_TYPE", "10001");
        // TEST-1 gets a link of type 10001, while NOPE-7 names no known project and is ignored.
        String key = create("TEST", "10000", "<p>Depends on TEST-1 and NOPE-7</p>");
        assertEquals(List.of("TEST-1"), links(key));
        edit(key, "{\"fields\":{\"description\":\"<p>Now TEST-2</p>\"}}");
        // Editing the description replaces the old link: TEST-1 goes and TEST-2 comes.
        assertEquals(List.of("TEST-2"), links(key));
        String id = comment(key, "admin", "<p>See also DEV-1</p>");
        // Keys in a comment are linked too, listed after those from the description.
        assertEquals(List.of("TEST-2", "DEV-1"), links(key));
        edit(key + "/comment/" + id, "{\"body\":\"<p>Never mind</p>\"}");
        // Editing the comment to drop DEV-1 removes that link, while the description's link stays.
        assertEquals(List.of("TEST-2"), links(key));
        // An issue that mentions this one is mentioned back: it gets its own link too.
        String back = create("TEST", "10000", "<p>Back to " + key + "</p>");
        // The earlier issue now mentions back, and the list shows TEST-2 followed by back's key.
        edit(key, "{\"fields\":{\"description\":\"<p>Now TEST-2 and " + back + "</p>\"}}");
        assertEquals(List.of("TEST-2", back), links(key));
        set("settings", "AUTOLINK_TYPE", "-1");
        // With the link type set to -1, a newly created issue gets no links.
        assertEquals(List.of(), links(create("TEST", "10000", "<p>About TEST-1</p>")));
    }

    @Test
    void uploadsBecomeAttachments() throws Exception {
        set("settings", "ATTACH_UPLOADS", "true");
        set("settings", "USE_JIRA_LINKS", "true");
        // With ATTACH_UPLOADS and USE_JIRA_LINKS on, the upload is attached on create and the link
        // in the description is rewritten to Jira's attachment URL.
        String link = upload("native.png");
        String key = create("TEST", "10000", image(link));
        JsonObject fields = fields(key);
        JsonObject attachment = fields.getAsJsonArray("attachment").get(0).getAsJsonObject();
        assertEquals("native.png", attachment.get("filename").getAsString());
        String path = "/secure/attachment/" + attachment.get("id").getAsString() + "/native.png";
        // The rewritten link keeps everything before /plugins/ and swaps the servlet path for the
        // attachment path.
        assertEquals(image(link.substring(0, link.indexOf("/plugins/")) + path), fields.get("description").getAsString());
        // Once the upload became an attachment, its stored file is gone.
        assertFalse(uploads().stream().anyMatch(f -> f.endsWith(uploadId(link))));
        assertEquals(PNG.length, attachment.get("size").getAsInt());
        assertEquals(200, get(path, "user").statusCode());

        set("settings", "USE_JIRA_LINKS", "false");
        // With USE_JIRA_LINKS off, the comment keeps the editor link unchanged, yet the file is
        // still attached and its stored copy stays.
        String copied = upload("copied.png");
        comment(key, "admin", image(copied));
        assertEquals(image(copied), fields(key).getAsJsonObject("comment").getAsJsonArray("comments").get(0).getAsJsonObject().get("body").getAsString());
        assertEquals("copied.png", fields(key).getAsJsonArray("attachment").get(1).getAsJsonObject().get("filename").getAsString());
        assertTrue(uploads().contains("ckupload" + uploadId(copied)), uploads().toString());
    }

    @Test
    void mentionsAreMailed() throws Exception {
        List<JEditorMentionIssueEvent> events = new ArrayList<>();
        // An anonymous listener on the host's event publisher collects the plug-in's mention
        // events, so their field ids can be checked in order.
        Services.get(EventPublisher.class).register(new Object() {
            @EventListener
            public void on(JEditorMentionIssueEvent event) {
                events.add(event);
            }
        });
        set("advanced", "ALWAYS_SEND_MENTION_EMAIL", "false");
        // Only mails sent during this test count, so the list is sliced from this point.
        int before = mailsTo().size();
        // DEV: dev may browse it, user may not; admin reports the issue, so the issue notification reaches admin.
        String key = create("DEV", "10000", "<p>" + mention("dev") + " " + mention("user") + "</p>");
        // With ALWAYS_SEND_MENTION_EMAIL off, dev is mailed again but admin, the reporter, is not.
        comment(key, "admin", "<p>" + mention("dev") + " " + mention("admin") + "</p>");
        set("advanced", "ALWAYS_SEND_MENTION_EMAIL", "true");
        // With the setting on, admin is mailed despite the issue notification, while user still
        // gets nothing without browse permission.
        comment(key, "dev", "<p>" + mention("admin") + " " + mention("user") + "</p>");
        assertEquals(List.of("dev@example.com", "dev@example.com", "admin@example.com"), mailsTo().subList(before, mailsTo().size()));
        // One event is raised per text holding mentions, each carrying the field it came from.
        assertEquals(List.of("description", "comment", "comment"), events.stream().map(JEditorMentionIssueEvent::getFieldId).collect(Collectors.toList()));
    }

    private static String mention(String user) {
        // Builds the anchor the editor writes for a mention, with the user name in the href,
        // data-mention and rel attributes.
        return "<a href=\"/jira/secure/ViewProfile.jspa?name=" + user + "\" data-mention=\"" + user + "\" rel=\"" + user + "\">" + user + "</a>";
    }

    @Test
    void blankFieldsArePrepopulated() throws Exception {
        // Binds template 2 to the description of WIKI issues of type 10002.
        command("PrepopulationAction", "addBunch",
                Map.of("project", "WIKI", "field", "description", "issueType", "10002", "template", "JEDITOR_TEMPLATES_TEMPLATE_2"));
        // A scheme whose template was deleted since, and a project template naming a custom field that does not exist.
        String gone = first("(?s)<td>Gone</td>.*?name=\"id\" value=\"([^\"]+)\"", command("JeditorTemplatesAction", "addTemplate",
                Map.of("template_label", "Gone", "template_description", "d", "template_value", "<p>Gone</p>", "template_projects", "All")));
        // Binds the environment field to a template that is deleted right after, so this binding
        // points at nothing.
        command("PrepopulationAction", "addBunch", Map.of("project", "WIKI", "field", "environment", "issueType", "10002", "template", gone));
        command("JeditorTemplatesAction", "deleteTemplate", Map.of("id", gone));
        // A TEST project template for type 10001 that prepopulates customfield_10009 and
        // description.
        assertEquals(200, form("PUT", "/rest/jeditor/1.0/project/TEST/template", "admin", Map.of("name", "Steps", "description", "d", "body", "<p>Steps</p>",
                "visibilityTypes", "10001", "visibilityFields", "description", "visibilityUserGroups", "jira-software-users", "prepopulationTypes", "10001",
                "prepopulationFields", "customfield_10009,description", "shared", "false")).statusCode());
        set("settings", "PREPOPULATE_BLANK", "true");
        // A blank description on a TEST issue of type 10001 gets the project template's body,
        // despite the custom field that does not exist.
        assertEquals("<p>Steps</p>", fields(create("TEST", "10001", "")).get("description").getAsString());
        // The expected text is read from the property service and decoded the way the plug-in
        // stores templates.
        String template = com.welsarix.jeditor.utils.EncodingUtils.decode(com.welsarix.jeditor.factories.Origin.getInstance()
                .getPropertyService().getProperty("JEDITOR_TEMPLATES_TEMPLATE_2").getValue());
        assertEquals(template, fields(create("WIKI", "10002", "")).get("description").getAsString());
        // A description that is not blank is left as typed.
        assertEquals("<p>Mine</p>", fields(create("WIKI", "10002", "<p>Mine</p>")).get("description").getAsString());
        // Type 10001 has no binding in WIKI, so the blank description stays blank.
        assertEquals("", fields(create("WIKI", "10001", "")).get("description").getAsString());
    }

    @Test
    void orphanUploadsAreDeleted() throws Exception {
        set("advanced", "AUTODELETE_UPLOADS", "true");
        set("settings", "USE_JIRA_LINKS", "false");
        // kept stays referenced by the description, dropped loses its reference through a comment
        // edit, and deleted sits in a comment that is then deleted.
        String kept = upload("kept.png"), dropped = upload("dropped.png"), deleted = upload("deleted.png");
        String key = create("TEST", "10000", image(kept));
        String first = comment(key, "admin", image(kept) + image(dropped));
        String second = comment(key, "admin", image(deleted));
        edit(key + "/comment/" + first, GSON.toJson(Map.of("body", "<p>No images</p>")));
        // kept is still in the description and deleted is still in its comment, so both files
        // stay.
        assertTrue(uploads().contains("ckupload" + uploadId(kept)) && uploads().contains("ckupload" + uploadId(deleted)), uploads().toString());
        // The edit removed dropped's last reference, so its file is deleted.
        assertFalse(uploads().contains("ckupload" + uploadId(dropped)), uploads().toString());
        // Deleting the second comment removes deleted's only reference, and the check below shows
        // its file goes with it.
        assertEquals(204, call("DELETE", "/rest/api/2/issue/" + key + "/comment/" + second, "admin", null, null).statusCode());
        assertFalse(uploads().contains("ckupload" + uploadId(deleted)), uploads().toString());
    }
}
