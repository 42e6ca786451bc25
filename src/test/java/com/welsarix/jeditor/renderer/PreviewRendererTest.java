package com.welsarix.jeditor.renderer;

import com.welsarix.jeditor.managers.ImageTokenManager;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PreviewRendererTest {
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
        ImageTokenManager tokens = new ImageTokenManager() {
            public String generateHashFromFilenameAndIssueId(String filename, String issueId) {
                return filename + "|" + issueId;
            }

            public String createToken(String filename) {
                return "T(" + filename + ")";
            }

            public boolean isTokenValid(String imageTokenQueryParam, String filename) {
                return false;
            }
        };
        String html = preview("<img src=\"/jira/plugins/servlet/jeditor_attached_image_provider?attachName=a.png&issueId=10000\">", true, tokens);
        assertTrue(html.contains("jeditor_attached_image_provider?token=T(a.png|10000)&"), html);
    }
}
