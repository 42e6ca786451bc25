package com.welsarix.jeditor.renderer;

import com.atlassian.jira.issue.attachment.Attachment;
import com.welsarix.jeditor.managers.ImageTokenManager;
import org.junit.jupiter.api.Test;
import standin.HostCase;
import standin.HostJira;
import standin.HostUser;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PreviewRendererTest extends HostCase {
    private static String preview(String html, boolean forEmail, ImageTokenManager tokens) {
        return preview(html, forEmail, false, Collections.emptyList(), tokens);
    }

    private static String preview(String html, boolean forEmail, boolean stylesAllowed, List<Attachment> attachments, ImageTokenManager tokens) {
        // The fourth argument is always the opposite of forEmail.
        return PreviewRenderer.getPreview(html, null, forEmail, !forEmail, false, false, attachments,
                "http://h/jira", Collections.emptyMap(), "http://h", true, stylesAllowed, false, tokens);
    }

    @Test
    void selfClosingTagKeepsItsAttributes() {
        // The "/>" of the img is dropped, and its attributes stay in their order.
        assertEquals("<p><img src=\"x\" alt=\"y\"></p>", preview("<p><img src=\"x\" alt=\"y\"/></p>", false, null));
    }

    @Test
    void attachedImageInMailGetsATokenForItsFileAndIssue() {
        ImageTokenManager tokens = host.spring.getBean(ImageTokenManager.class);
        // In mail mode the provider URL gains a token parameter. That token must validate against
        // the hash of the file name a.png and issue id 10000.
        String html = preview("<img src=\"/jira/plugins/servlet/jeditor_attached_image_provider?attachName=a.png&issueId=10000\">", true, tokens);
        String token = first("jeditor_attached_image_provider\\?token=(\\w+)&", html);
        assertTrue(tokens.isTokenValid(token, tokens.generateHashFromFilenameAndIssueId("a.png", "10000")), html);
    }

    @Test
    void aCommentEndsWhereTheBrowserEndsIt() {
        // A comment closed by "-->" stays as written, and the title attribute on b is removed.
        assertEquals("<p>Plan <!-- note --><b>step</b></p>", preview("<p>Plan <!-- note --><b title=\"t\">step</b></p>", false, true, List.of(), null));
        // "--!>" also closes a comment in HTML, so the later "-->" is plain text and is escaped to
        // "--&gt;".
        assertEquals("<p>Plan <!-- note --!><b>step</b> --&gt;done</p>",
                preview("<p>Plan <!-- note --!><b title=\"t\">step</b> -->done</p>", false, true, List.of(), null));
    }

    @Test
    void anUnknownAttachmentIdIsRebuiltFromTheFileName() throws Exception {
        File file = Files.createTempFile("pic", ".png").toFile();
        String id = HostJira.attach("TEST-1", file, "say \"hi\".png", "image/png", HostUser.byName("admin")).getTo();
        List<Attachment> attachments = List.of(HostJira.attachment(Long.valueOf(id)));
        // No attachment has id 999, so the URL is rebuilt from the file name of the matching
        // attachment. The path becomes the real id, then id_name with the name URL-encoded, where
        // a space becomes + and a quote becomes %22.
        assertEquals("<img src=\"http://h/jira/secure/attachment/" + id + "/" + id + "_say+%22hi%22.png\">",
                preview("<img src=\"/jira/secure/attachment/999/say+%22hi%22.png\">", true, false, attachments, null));
        // A last path segment that matches no attachment name leaves the path as it is; the URL is
        // only made absolute.
        assertEquals("<img src=\"http://h/jira/secure/attachment/999/999\">",
                preview("<img src=\"/jira/secure/attachment/999/999\">", true, false, attachments, null));
    }
}
