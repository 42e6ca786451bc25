// Stand-in for com.atlassian.jira.issue.views.util.WordViewUtils: only what this plug-in calls.
package com.atlassian.jira.issue.views.util;

import com.atlassian.jira.plugin.searchrequestview.RequestHeaders;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public final class WordViewUtils {
    private WordViewUtils() {
    }

    public static void writeGenericNoCacheHeaders(RequestHeaders headers) {
        headers.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        headers.setHeader("Pragma", "no-cache");
        headers.setHeader("Expires", "0");
    }

    /**
     * Ignores userAgent and always writes the filename* form, unlike Jira's version, which picks
     * the header form by user agent.
     */
    public static void writeEncodedAttachmentFilenameHeader(RequestHeaders headers, String filename, String userAgent, String encoding) {
        String encoded = URLEncoder.encode(filename, Charset.forName(encoding)).replace("+", "%20");
        headers.setHeader("Content-Disposition", "attachment; filename*=" + encoding + "''" + encoded);
    }
}
