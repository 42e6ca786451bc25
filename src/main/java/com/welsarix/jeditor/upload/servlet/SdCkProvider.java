/*
 * Serves editor resource files named by the file parameter over GET. Anonymous callers are refused
 * only when EDITOR_FILES_REQUIRE_AUTH is on. The name must not be flagged by
 * ServletUtils.isNotSSRFSafe or contain config.js. Then the MIME type from MimeUtils, an optional
 * CORS header and the file body from CkFilesProvider are written. A missing or empty name ends the
 * request without a body.
 */
package com.welsarix.jeditor.upload.servlet;

import com.atlassian.annotations.security.UnrestrictedAccess;
import com.atlassian.sal.api.user.UserManager;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.upload.provider.CkFilesProvider;
import com.welsarix.jeditor.utils.ServletUtils;
import com.welsarix.jeditor.utils.mime.MimeUtils;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

@UnrestrictedAccess
public class SdCkProvider extends HttpServlet {
    private final UserManager userManager;
    private final SecuritySettingsCache securitySettingsCache;

    @Inject
    public SdCkProvider(UserManager userManager, SecuritySettingsCache securitySettingsCache) {
        this.userManager = userManager;
        this.securitySettingsCache = securitySettingsCache;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String username = userManager.getRemoteUsername(req);
        if (username == null) {
            String isEditorFilesRequireAuth = securitySettingsCache.getCachedConfigByType("EDITOR_FILES_REQUIRE_AUTH");
            if (Boolean.parseBoolean(isEditorFilesRequireAuth)) {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }

        String fileName = req.getParameter("file");

        if (fileName != null && !fileName.isEmpty()) {
            if (ServletUtils.isNotSSRFSafe(fileName)) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }

            String mime = MimeUtils.getMimeFileName(fileName);
            CkFilesProvider fp = new CkFilesProvider();
            // The match is a case-insensitive substring test, so both "plugins/Config.JS" and
            // "myconfig.json" are refused with 400.
            if (StringUtils.containsIgnoreCase(fileName, "config.js")) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            // Content type and the CORS header are set here because storeFileToResponse writes the
            // body, after which headers can no longer change.
            resp.setContentType(mime);
            String isCorsAllowed = securitySettingsCache.getCachedConfigByType("CORS_ALLOWED");
            if (Boolean.parseBoolean(isCorsAllowed)) {
                resp.setHeader("Access-Control-Allow-Origin", "*");
            }

            fp.storeFileToResponse(fileName, resp);
        }
    }

}
