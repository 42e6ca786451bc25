/*
 * Posts raw RFC 822 messages to the host's mail endpoint, naming one of the plug-in's message
 * handlers and its parameters, and reads back a JSON answer holding handled, deleted and errors.
 * head, plain and withImage build the messages by hand with CRLF line ends. A message is either
 * plain text, or multipart/mixed with an HTML part, an inline PNG referenced by cid: and a
 * notes.txt attachment. After each mail the tests read the result straight from Jira's managers
 * through Services, plus the image servlet and sent mail. commentOnly registers this test object
 * on the event publisher, so onIssueEvent collects the issue events that follow.
 */
package com.welsarix.jeditor.mail_handler;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.welsarix.jeditor.factories.SettingsCache;
import org.junit.jupiter.api.Test;
import standin.HostCase;
import standin.Services;

import javax.json.Json;
import javax.json.JsonObject;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Incoming mail handed to the plug-in's message-handler modules in the running host, as Jira's mail service would. */
class MailHandlersTest extends HostCase {
    /**
     * A base64 PNG, written into the mail as the inline image and compared byte for byte with what
     * the image servlet returns.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * A new answer with an inline cid: image, followed by quoted old text inside a div of class
     * gmail_quote.
     */
    private static final String QUOTED_REPLY = "<p>New answer <img src=\"cid:logo@mail\"></p>"
            + "<div class=\"gmail_quote\">Admin wrote:<blockquote>Old text</blockquote></div>";
    /**
     * Filled by onIssueEvent, which only receives events once a test registers this instance.
     */
    private final List<IssueEvent> events = new ArrayList<>();

    @EventListener
    public void onIssueEvent(IssueEvent event) {
        events.add(event);
    }

    private static String head(String from, String subject, String headers) {
        // The caller's extra headers, such as Message-ID or In-Reply-To, go between Subject and
        // MIME-Version, each line ending in CRLF.
        return "From: " + from + "\r\nTo: jira@example.com\r\nSubject: " + subject + "\r\n" + headers + "\r\nMIME-Version: 1.0\r\n";
    }

    private static String plain(String from, String subject, String headers, String text) {
        // The blank line after Content-Type ends the headers, and the text is the whole body.
        return head(from, subject, headers) + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + text + "\r\n";
    }

    /** HTML that shows an inline image by cid:, the image, and a second attachment (notes.txt). */
    private static String withImage(String from, String subject, String headers, String html) {
        // The mixed part holds a related part, which pairs the HTML with the image whose
        // Content-ID matches the cid: in the HTML; notes.txt follows as a separate attachment.
        return head(from, subject, headers) + "Content-Type: multipart/mixed; boundary=\"mix\"\r\n\r\n"
                + "--mix\r\nContent-Type: multipart/related; boundary=\"rel\"\r\n\r\n"
                + "--rel\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n" + html + "\r\n"
                + "--rel\r\nContent-Type: image/png\r\nContent-ID: <logo@mail>\r\nContent-Disposition: inline; filename=logo.png\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + PNG + "\r\n--rel--\r\n"
                + "--mix\r\nContent-Type: text/plain; name=notes.txt\r\nContent-Disposition: attachment; filename=notes.txt\r\n\r\n"
                + "Some notes\r\n--mix--\r\n";
    }

    private static JsonObject mail(String handler, String params, String message) throws Exception {
        // The message goes as message/rfc822 to the handler named in the path, and params becomes
        // the query string, empty for none.
        HttpResponse<String> answer = call("POST", "/standin/mail/" + handler + "?" + params, "admin", "message/rfc822", message);
        assertEquals(200, answer.statusCode(), answer.body());
        return Json.createReader(new StringReader(answer.body())).readObject();
    }

    private static Issue issue(String key) {
        return Services.get(IssueManager.class).getIssueObject(key);
    }

    private static List<Comment> comments(Issue issue) {
        return Services.get(CommentManager.class).getComments(issue);
    }

    private static String lastComment(Issue issue) {
        List<Comment> comments = comments(issue);
        // Takes the newest comment as the last in the list, so the issue must already have at
        // least one.
        return comments.get(comments.size() - 1).getBody();
    }

    private static List<String> attachments(Issue issue) {
        return Services.get(AttachmentManager.class).getAttachments(issue).stream().map(Attachment::getFilename).collect(Collectors.toList());
    }

    private static String imageId(String html) {
        // Picks out the unique ID from the image provider link that the handler writes in place of
        // the cid: reference, and asserts such a link is there.
        Matcher m = Pattern.compile("/plugins/servlet/jeditor_attached_image_provider\\?uniqueID=(\\w+)").matcher(html);
        assertTrue(m.find(), html);
        return m.group(1);
    }

    @Test
    void commentOnly() throws Exception {
        // From here on, onIssueEvent records the events this test causes.
        Services.get(EventPublisher.class).register(this);
        Issue issue = issue("TEST-1");
        // The subject names TEST-1, so the comment-only handler adds its comment there.
        JsonObject reply = mail("jeditor-comment-only-handler", "", withImage("user@example.com", "RE: TEST-1 First issue", "Message-ID: <reply-1@mail>", QUOTED_REPLY));
        assertTrue(reply.getBoolean("handled") && !reply.getBoolean("deleted"), reply.toString());
        String body = lastComment(issue);
        // The quoted block is cut, and only the new answer remains.
        assertTrue(body.contains("New answer") && !body.contains("Old text"), body);
        // Both the inline image and notes.txt become attachments, in that order.
        assertEquals(List.of("logo.png", "notes.txt"), attachments(issue));
        // Fetches the inline image through the provider servlet as user, with Basic auth, keeping
        // the bytes raw.
        HttpResponse<byte[]> image = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(host.baseUrl()
                        + "/plugins/servlet/jeditor_attached_image_provider?uniqueID=" + imageId(body)))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:user".getBytes())).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertArrayEquals(Base64.getDecoder().decode(PNG), image.body());
        // The servlet serves the image inline under its file name from the mail.
        assertEquals("inline; filename=\"logo.png\"", image.headers().firstValue("Content-Disposition").orElse(null));
        assertEquals("ISSUE_UPDATED", Services.get(SettingsCache.class).getCachedConfigByType("IMPORT_COMMENT_EVENT"));
        // Exactly one event fires for the mailed comment, of the type set in IMPORT_COMMENT_EVENT,
        // and it carries the stored comment.
        assertEquals(List.of(EventType.ISSUE_UPDATED_ID), events.stream().map(IssueEvent::getEventTypeId).collect(Collectors.toList()));
        assertEquals(body, events.get(0).getComment().getBody());

        int before = comments(issue("TEST-2")).size();
        JsonObject stranger = mail("jeditor-comment-only-handler", "", plain("someone@else.org", "RE: TEST-2", "Message-ID: <reply-2@mail>", "Me too"));
        // A sender with no matching user is rejected, and the mail is marked for deletion.
        assertTrue(stranger.getBoolean("deleted") && stranger.getJsonArray("errors").getString(0).contains("not a known user"), stranger.toString());
        // A subject with no issue key leaves the mail unhandled.
        assertFalse(mail("jeditor-comment-only-handler", "", plain("user@example.com", "Hello", "Message-ID: <reply-3@mail>", "Me too")).getBoolean("handled"));
        // Neither of the two mails added a comment to TEST-2.
        assertEquals(before, comments(issue("TEST-2")).size());
    }

    @Test
    void mailCommentIsLinkedAndMailsItsMentions() throws Exception {
        // Turns on issue-key linking with link type 10001, so TEST-1 in the mail gets linked.
        assertEquals(200, form("PUT", "/rest/jeditor/1.0/settings", "admin", Map.of("name", "AUTOLINK_TYPE", "value", "10001")).statusCode());
        int before = mailsTo().size();
        String mention = "<a href=\"/jira/secure/ViewProfile.jspa?name=dev\" data-mention=\"dev\" rel=\"dev\">dev</a>";
        mail("jeditor-comment-only-handler", "", plain("user@example.com", "RE: TEST-2", "Message-ID: <reply-6@mail>", "<p>See TEST-1, " + mention + "</p>"));
        // Only dev, the user mentioned in the mail, receives a mail.
        assertEquals(List.of("dev@example.com"), mailsTo().subList(before, mailsTo().size()));
        JsonObject link = Json.createReader(new StringReader(get("/rest/api/2/issue/TEST-2", "admin").body())).readObject()
                .getJsonObject("fields").getJsonArray("issuelinks").getJsonObject(0);
        // The comment's TEST-1 becomes TEST-2's first issue link, on the outward side.
        assertEquals("TEST-1", link.getJsonObject("outwardIssue").getString("key"));
    }

    @Test
    void quoteIsCutFromHtmlWithLineBrokenTagsAndColumnGroups() throws Exception {
        // A tag split by CRLF and a table with a colgroup must both come through the quote cutting
        // intact.
        String html = "<div\r\nclass=\"x\">New answer</div><table><colgroup><col></colgroup><tr><td>t</td></tr></table>"
                + "<div class=\"gmail_quote\">Admin wrote:<blockquote>Old text</blockquote></div>";
        mail("jeditor-comment-only-handler", "", plain("user@example.com", "RE: TEST-2 Second issue", "Message-ID: <reply-7@mail>", html));
        String body = lastComment(issue("TEST-2"));
        // The colgroup survives, and the quote is still cut.
        assertTrue(body.contains("New answer") && body.contains("</colgroup>") && !body.contains("Old text"), body);
    }

    @Test
    void createOrComment() throws Exception {
        String handler = "jeditor-create-or-comment-handler";
        // With a key in the subject, the create-or-comment handler comments on TEST-2.
        JsonObject reply = mail(handler, "project=TEST", withImage("user@example.com", "RE: TEST-2 Second issue", "Message-ID: <reply-4@mail>", QUOTED_REPLY));
        assertTrue(reply.getBoolean("handled"), reply.toString());
        String comment = lastComment(issue("TEST-2"));
        // Unlike the comment-only handler, this handler keeps the quoted text.
        assertTrue(comment.contains("New answer") && comment.contains("Old text"), comment);
        // Called for its assertion: the inline image link must be in the comment.
        imageId(comment);

        // An issue made from a mail has no one logged in: a project template still fills its blank environment.
        assertEquals(200, form("PUT", "/rest/jeditor/1.0/settings", "admin", Map.of("name", "PREPOPULATE_BLANK", "value", "true")).statusCode());
        // The template body uses {$user}, which the environment check below expects to be filled
        // from the mail's sender.
        assertEquals(200, form("PUT", "/rest/jeditor/1.0/project/TEST/template", "admin", Map.of("name", "Env", "description", "d", "body", "<p>Seen by {$user}</p>",
                "visibilityTypes", "10001", "visibilityFields", "environment", "visibilityUserGroups", "jira-software-users", "prepopulationTypes", "10001",
                "prepopulationFields", "environment", "shared", "false")).statusCode());
        // No key in the subject, so a new issue is made in TEST, with the type taken from the
        // issuetype parameter.
        JsonObject created = mail(handler, "project=TEST&issuetype=10001",
                withImage("user@example.com", "Printer broken", "Message-ID: <new-1@mail>", "<p>It smokes <img src=\"cid:logo@mail\"></p>"));
        assertTrue(created.getBoolean("handled") && created.getJsonArray("errors").isEmpty(), created.toString());
        Issue issue = issue("TEST-3");
        assertEquals("Printer broken", issue.getSummary());
        assertEquals("10001", issue.getIssueTypeId());
        // {$user} became user, the sender's account.
        assertEquals("<p>Seen by user</p>", issue.getEnvironment());
        imageId(issue.getDescription());
        assertEquals(List.of("logo.png", "notes.txt"), attachments(issue));
        // a reply to that mail, no key in its subject, comments on the issue the mail created
        mail(handler, "project=TEST", plain("user@example.com", "Re: Printer broken", "Message-ID: <reply-5@mail>\r\nIn-Reply-To: <new-1@mail>", "Still smokes"));
        // plain adds a trailing CRLF to the text, so the comment is compared trimmed.
        assertEquals("Still smokes", lastComment(issue).trim());

        JsonObject denied = mail(handler, "project=TEST", plain("customer@example.com", "Let me in", "Message-ID: <new-2@mail>", "Please"));
        // A known sender without create permission is refused, the mail is marked deleted, and no
        // further issue appears.
        assertTrue(denied.getBoolean("deleted") && denied.getJsonArray("errors").getString(0).contains("may not create issues"), denied.toString());
        assertNull(issue("TEST-4"));
    }
}
