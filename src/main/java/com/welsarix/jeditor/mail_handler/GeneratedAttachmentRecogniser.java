/*
 * Decides once, at construction, whether a mail part is an image that Jira generated itself. That
 * is true when its Content-ID header starts with the generated-image prefix, or when it is a PNG
 * whose embedded text metadata carries the jira-system-image-type keyword. The header test runs
 * first and short-circuits, so the part's content stream is read only when no header matches.
 */
package com.welsarix.jeditor.mail_handler;

import com.atlassian.core.util.ImageInfo;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Part;

import org.apache.commons.lang3.StringUtils;

class GeneratedAttachmentRecogniser {
    public final static String IMAGE_FORMAT = "javax_imageio_png_1.0";
    private final boolean isJiraGeneratedAttachment;
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ID = "Content-ID";
    private final String JIRA_SYSTEM_IMAGE_TYPE = "jira-system-image-type";

    public GeneratedAttachmentRecogniser(Part part) {
        isJiraGeneratedAttachment = containsJiraHeader(part) || containsJiraMetadata(part);
    }

    private boolean isPng(Part part) {
        final String[] contentTypeHeaders = tryAndGetHeader(part, CONTENT_TYPE);
        for (String contentTypeHeader : contentTypeHeaders) {
            // The match ignores case and checks only the prefix, so a header such as "Image/PNG;
            // name=a.png" counts.
            if (StringUtils.startsWithIgnoreCase(contentTypeHeader,
                "image/png")) {
                return true;
            }
        }
        return false;
    }

    public boolean isJiraGeneratedAttachment() {
        return isJiraGeneratedAttachment;
    }

    private boolean containsJiraMetadata(Part part) {
        if (!isPng(part)) {
            return false;
        }
        // A failure to read the stream or the part counts as "not generated" rather than raising
        // an error. Try-with-resources closes the stream on every path.
        try (InputStream input = part.getInputStream()) {
            final ImageInfo imageInfo = new ImageInfo();
            imageInfo.setInput(input);
            imageInfo.setExpectedPngTextKeyword(JIRA_SYSTEM_IMAGE_TYPE);
            if (!imageInfo.check()) {
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            return false;
        } catch (MessagingException e) {
            return false;
        }
    }

    private boolean containsJiraHeader(Part part) {
        final String[] headers = tryAndGetHeader(part, CONTENT_ID);
        for (String header : headers) {
            // Unlike the content-type test, this prefix match is case-sensitive.
            if (header.startsWith("<jira-generated-image-")) {
                return true;
            }
        }
        return false;
    }

    private String[] tryAndGetHeader(Part part, String name) {
        try {
            String[] header = part.getHeader(name);
            // Absent headers and header read failures both become an empty array, so callers loop
            // without null checks and simply find no match.
            return header == null ? new String[0] : header;
        } catch (MessagingException e) {
            return new String[0];
        }
    }
}
