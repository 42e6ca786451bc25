/*
 * Streams a Jira issue attachment to the caller over GET. doGet applies access gates from
 * SecuritySettingsCache and parses the issue, attachment and filename parameters. It finds the
 * attachment by id and then by file name, and checks BROWSE_PROJECTS on the issue. It sets content
 * headers before AnyFileProvider writes the body. Images other than SVG are sent inline and
 * everything else as a download; every served file carries a default-src 'self'
 * Content-Security-Policy.
 */
package com.welsarix.jeditor.upload.servlet;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.upload.provider.AnyFileProvider;
import com.welsarix.jeditor.utils.AttachUtils;
import com.welsarix.jeditor.utils.EncodingUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.inject.Inject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

@AnonymousSiteAccess
public class SdAttachedImageProvider extends HttpServlet {
    private final IssueManager issueManager;
    private final JiraAuthenticationContext authenticationContext;
    private final ApplicationAuthorizationService applicationAuthorizationService;
    private final SecuritySettingsCache securitySettingsCache;
    private final PermissionManager permissionManager;

    @Inject
    public SdAttachedImageProvider(IssueManager issueManager, JiraAuthenticationContext authenticationContext, ApplicationAuthorizationService applicationAuthorizationService, SecuritySettingsCache securitySettingsCache, PermissionManager permissionManager) {
        this.issueManager = issueManager;
        this.authenticationContext = authenticationContext;
        this.applicationAuthorizationService = applicationAuthorizationService;
        this.securitySettingsCache = securitySettingsCache;
        this.permissionManager = permissionManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!authenticationContext.isLoggedInUser()) {
            String isUserFilesRequireAuth = securitySettingsCache.getCachedConfigByType("USER_FILES_REQUIRE_AUTH");
            if (Boolean.parseBoolean(isUserFilesRequireAuth)) {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }
        String isCustomersCanSeeEmbeds =   securitySettingsCache.getCachedConfigByType("SD_CUSTOMERS_CAN_SEE_EMBEDS");
        // When SD_CUSTOMERS_CAN_SEE_EMBEDS is not "true", only users with Jira Core application
        // access get past this point.
        if (!Boolean.parseBoolean(isCustomersCanSeeEmbeds)) {
            ApplicationUser user = authenticationContext.getLoggedInUser();
            boolean canUseJira = applicationAuthorizationService.canUseApplication(user, ApplicationKeys.CORE);
            if (!canUseJira) {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }

        // NumberUtils.toLong returns 0 for a missing or unparsable value, so "abc" and an absent
        // issue parameter both become 0 and are refused just below.
        long issueId = NumberUtils.toLong(req.getParameter("issue"));
        long reqAttachmentId = NumberUtils.toLong(req.getParameter("attachment"));
        String filename = req.getParameter("filename");

        if (issueId == 0) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "JEditor for JSM Attached Image Provider: missing or invalid parameters [issue]");
            return;
        }

        // An attachment id of 0 means no usable id was given; the request is still accepted if
        // there is a non-blank filename to search by.
        if (reqAttachmentId == 0 && StringUtils.isBlank(filename)) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST,"JEditor for JSM Attached Image Provider: missing or invalid parameters [attachment, filename]");
            return;
        }


        // An unknown issue id is answered with status 500, unlike the 400 used for malformed
        // parameters above.
        MutableIssue issue = issueManager.getIssueObject(issueId);
        if (issue == null) {
	    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"JEditor for JSM Attached Image Provider: found no issue with issue ID " + issueId);
            return;
        }

        // Lookup by id runs first even when the id is 0; the filename search is only a fallback
        // when that yields null and a filename is present.
        Attachment attachment = AttachUtils.getIssueAttachById(issue, reqAttachmentId);

        if (attachment == null && !StringUtils.isBlank(filename)) {
           attachment = AttachUtils.getIssueAttachByName(issue, filename);
        }

        if (attachment == null) {
		resp.sendError(HttpServletResponse.SC_BAD_REQUEST,"JEditor for JSM Attached Image Provider: found no attachment that matches the request parameters");
            return;
        }

        // The permission is checked after the attachment is found, against the issue rather than
        // the attachment, for the logged-in user or null when anonymous.
        boolean canCustomerSeeAttachment = permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, authenticationContext.getLoggedInUser());
        if (!canCustomerSeeAttachment) {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }

        String mime = attachment.getMimetype();
        resp.setContentType(mime);

        // The header name is the request's filename, or the attachment id when none was given,
        // URL-encoded as UTF-8. For example "my pic.png" becomes "my+pic.png", and a lookup by id
        // 10200 with no filename yields "10200".
        String headerFilename = URLEncoder.encode(Objects.toString(filename, attachment.getId().toString()), StandardCharsets.UTF_8);
        // Only MIME types starting with "image" and not mentioning svg are shown inline:
        // "image/png" is inline, while "image/svg+xml" and "application/pdf" go out as
        // attachments.
        if (mime != null && mime.indexOf("image") == 0 && !StringUtils.containsIgnoreCase(mime, "svg")) {
            resp.setHeader("Content-Disposition", "inline; filename=\"" + headerFilename + "\"");
        } else {
            resp.setHeader("Content-Disposition", "attachment; filename=\"" + headerFilename + "\"");
        }

        // Limits any resources the served file loads, if a browser renders it, to the same origin.
        resp.setHeader("Content-Security-Policy", "default-src 'self'");

        AnyFileProvider provider = new AnyFileProvider();
        provider.storeAttachmentToResponse(attachment, resp);
    }

    private boolean doesCommentContainFilename(String commentBody, String filename) {
        if (filename == null || filename.isEmpty()) {
            return false;
        }

        if (commentBody == null || commentBody.isEmpty()) {
            return false;
        }

        if (commentBody.contains(filename)) {
            return true;
        }

        if (commentBody.contains(EncodingUtils.encodeUrlFragment(filename))) {
            return true;
        }

        if (commentBody.contains(EncodingUtils.encodeUrlFragment(filename).replace("%20", "+"))) {
            return true;
        }

        if (commentBody.contains(EncodingUtils.recodeLatinToUtf8(filename))) {
            return true;
        }

        if (commentBody.contains(EncodingUtils.encodeUrlFragment(EncodingUtils.recodeLatinToUtf8(filename)))) {
            return true;
        }

        return false;
    }
}
