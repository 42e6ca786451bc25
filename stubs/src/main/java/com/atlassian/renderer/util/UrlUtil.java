// Stand-in for com.atlassian.renderer.util.UrlUtil: only what this plug-in calls.
package com.atlassian.renderer.util;

import java.util.List;

public final class UrlUtil {
    public static final List<String> URL_PROTOCOLS = List.of("http://", "https://", "ftp://", "file://");

    private UrlUtil() {
    }

    // Escapes the characters that are special in HTML (an href attribute value).
    public static String escapeSpecialCharacters(String url) {
        if (url == null) return null;
        StringBuilder out = new StringBuilder(url.length());
        for (char c : url.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
