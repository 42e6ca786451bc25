// Stand-in for com.atlassian.seraph.util.RedirectUtils: only what this plug-in calls.
package com.atlassian.seraph.util;

import javax.servlet.http.HttpServletRequest;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class RedirectUtils {
    private RedirectUtils() {
    }

    // The login page, with the requested page (relative to the context path) as the destination after login.
    public static String getLoginUrl(HttpServletRequest request) {
        String destination = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo())
                + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
        return request.getContextPath() + "/login.jsp?os_destination=" + URLEncoder.encode(destination, StandardCharsets.UTF_8);
    }
}
