// Stand-in for com.atlassian.renderer.util.UrlUtil: only what this plug-in calls.
package com.atlassian.renderer.util;

import com.google.common.html.HtmlEscapers;

import java.util.List;

public final class UrlUtil {
    public static final List<String> URL_PROTOCOLS = List.of("http://", "https://", "ftp://", "file://");

    private UrlUtil() {
    }

    // Escapes the characters that are special in HTML (an href attribute value): & < > " '.
    public static String escapeSpecialCharacters(String url) {
        return url == null ? null : HtmlEscapers.htmlEscaper().escape(url);
    }
}
