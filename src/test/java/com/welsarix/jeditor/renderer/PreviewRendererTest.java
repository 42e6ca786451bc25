package com.welsarix.jeditor.renderer;

import com.welsarix.jeditor.managers.ImageTokenManager;
import org.junit.jupiter.api.Test;
import standin.HostCase;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PreviewRendererTest extends HostCase {
    private static String preview(String html, boolean forEmail, ImageTokenManager tokens) {
        return PreviewRenderer.getPreview(html, null, forEmail, !forEmail, false, false, Collections.emptyList(),
                "http://h/jira", Collections.emptyMap(), "http://h", true, false, false, tokens);
    }

    @Test
    void selfClosingTagKeepsItsAttributes() {
        assertEquals("<p><img src=\"x\" alt=\"y\"></p>", preview("<p><img src=\"x\" alt=\"y\"/></p>", false, null));
    }

    @Test
    void attachedImageInMailGetsATokenForItsFileAndIssue() {
        ImageTokenManager tokens = host.spring.getBean(ImageTokenManager.class);
        String html = preview("<img src=\"/jira/plugins/servlet/jeditor_attached_image_provider?attachName=a.png&issueId=10000\">", true, tokens);
        String token = first("jeditor_attached_image_provider\\?token=(\\w+)&", html);
        assertTrue(tokens.isTokenValid(token, tokens.generateHashFromFilenameAndIssueId("a.png", "10000")), html);
    }
}
