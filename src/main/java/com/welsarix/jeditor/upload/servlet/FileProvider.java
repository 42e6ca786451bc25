/*
 * Serves a stored editor image over GET. doGet first applies two gates from SecuritySettingsCache:
 * when USER_FILES_REQUIRE_AUTH is on, anonymous callers need a valid token for the requested
 * imgId, and unless SD_CUSTOMERS_CAN_SEE_EMBEDS is on, logged-in users need Jira Core access. It
 * then rejects imgId values flagged by ServletUtils.isNotSSRFSafe and sets download and cache
 * headers. Finally it streams the file through an ImageFileProvider backed by a new
 * UploadFileStore. A missing or empty imgId ends the request without writing a body.
 */
package com.welsarix.jeditor.upload.servlet;

import com.atlassian.annotations.security.UnrestrictedAccess;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.managers.ImageTokenManager;
import com.welsarix.jeditor.upload.provider.ImageFileProvider;
import com.welsarix.jeditor.upload.storage.UploadFileStore;
import com.welsarix.jeditor.utils.ServletUtils;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@UnrestrictedAccess
public class FileProvider extends HttpServlet {
    private final JiraAuthenticationContext authContext;
    private final SecuritySettingsCache securitySettingsCache;
    private final ImageTokenManager imageTokenManager;
    private final ApplicationAuthorizationService applicationAuthorizationService;

    @Inject
    public FileProvider(JiraAuthenticationContext authContext, SecuritySettingsCache securitySettingsCache, ImageTokenManager imageTokenManager, ApplicationAuthorizationService applicationAuthorizationService) {
        this.authContext = authContext;
        this.securitySettingsCache = securitySettingsCache;
        this.imageTokenManager = imageTokenManager;
        this.applicationAuthorizationService = applicationAuthorizationService;
            
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ApplicationUser applicationUser = authContext.getLoggedInUser();
        if (applicationUser == null) {
            String isUserFilesRequireAuth =  securitySettingsCache.getCachedConfigByType("USER_FILES_REQUIRE_AUTH");
            // Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
            // missing or null setting leaves this gate off and anonymous reads pass without a
            // token.
            if (Boolean.parseBoolean(isUserFilesRequireAuth) && !requestHasValidToken(req)) {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }
        String isCustomersCanSeeEmbeds =   securitySettingsCache.getCachedConfigByType("SD_CUSTOMERS_CAN_SEE_EMBEDS");
        // This gate runs only for logged-in users; anonymous callers who got past the first check
        // are not asked for Jira Core access.
        if (!Boolean.parseBoolean(isCustomersCanSeeEmbeds) && (applicationUser != null)) {
            boolean canUseJira = applicationAuthorizationService.canUseApplication(applicationUser, ApplicationKeys.CORE);
            if (!canUseJira) 
            {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }

        // get parameters
        String imgId = req.getParameter("imgId");
        String fileName = req.getParameter("fileName");
        // The fallback name only drives the MIME type and Content-Disposition chosen below; the
        // file itself is looked up by imgId alone.
        if (fileName == null || fileName.isEmpty()) {
            fileName = "image.png";
        }

        if (imgId != null && !imgId.isEmpty()) {
            if (ServletUtils.isNotSSRFSafe(imgId)) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            };

            
            // Headers are set before storeFileToResponse writes the body, because they cannot be
            // changed once the response is committed.
            ServletUtils.setMimeAndContentDisposition(fileName, resp);
            resp.setHeader("Cache-control", "private, max-age=31536000"); // 1 года
            
            String isCorsAllowed = securitySettingsCache.getCachedConfigByType("CORS_ALLOWED");
            if (Boolean.parseBoolean(isCorsAllowed)) {
                resp.setHeader("Access-Control-Allow-Origin", "*");
            }

            try {
                ImageFileProvider imageFileProvider = new ImageFileProvider(new UploadFileStore());
                imageFileProvider.storeFileToResponse(imgId, resp);
            } catch (Exception ex) {
                // The error text goes into the body under whatever status is already set; no error
                // status is sent here.
                resp.getWriter().print("ERROR: " + ex.getMessage());
            }
        }
    }

    /**
     * The token is paired with the same imgId parameter that doGet serves, so ImageTokenManager
     * judges validity per requested image; absent parameters reach it as null.
     */
    private boolean requestHasValidToken(HttpServletRequest req) {
        String token = req.getParameter("token");
        String ckuploadFilename = req.getParameter("imgId");
        return imageTokenManager.isTokenValid(token, ckuploadFilename);
    }


}
