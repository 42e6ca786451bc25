/*
 * Accepts an editor file upload over POST and answers with a link to the stored file. doPost runs
 * its checks in this order. Anonymous callers are refused when UPLOADS_REQUIRE_AUTH is on, and
 * uploads stop when Jira attachments are disabled. When UPLOADS_REQUIRE_PERMISSION is on, CREATE
 * ATTACHMENTS permission is required on the project the request names, and logged-in callers must
 * also pass the XSRF check. It then feeds the request to an UploadFileController backed by a new
 * UploadFileStore and writes the returned link through RawLink.
 */
package com.welsarix.jeditor.upload.servlet;

import com.atlassian.annotations.security.UnrestrictedAccess;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.attachment.AttachmentService;
import com.atlassian.jira.config.util.AttachmentConfigManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.xsrf.XsrfCheckResult;
import com.atlassian.jira.security.xsrf.XsrfInvocationChecker;
import com.atlassian.sal.api.user.UserManager;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.resource.PRBundle;
import com.welsarix.jeditor.upload.model.ImgLink;
import com.welsarix.jeditor.upload.model.RawLink;
import com.welsarix.jeditor.upload.model.UploadFSProcessor;
import com.welsarix.jeditor.upload.model.UploadFileController;
import com.welsarix.jeditor.upload.storage.UploadFileStore;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UnrestrictedAccess
public class FileUploader extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(FileUploader.class);
    private final XsrfInvocationChecker xsrfInvocationChecker;
    private final UserManager userManager;
    private final JiraAuthenticationContext authContext;
    private final AttachmentService attachmentService;
    private final ProjectManager projectManager;
    private final SecuritySettingsCache securitySettingsCache;
    private final AttachmentConfigManager attachmentConfigManager;

    @Inject
    public FileUploader(XsrfInvocationChecker xsrfInvocationChecker, UserManager userManager, JiraAuthenticationContext authContext, AttachmentService attachmentService, AttachmentConfigManager attachmentConfigManager, ProjectManager projectManager, SecuritySettingsCache securitySettingsCache) {
        this.xsrfInvocationChecker = xsrfInvocationChecker;
        this.userManager = userManager;
        this.authContext = authContext;
        this.attachmentService = attachmentService;
        this.attachmentConfigManager = attachmentConfigManager;
        this.projectManager = projectManager;
        this.securitySettingsCache = securitySettingsCache;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
        String username = userManager.getRemoteUsername(request);
        if (username == null) {
            // если не авторизован
            String isUploadsRequireAuth = securitySettingsCache.getCachedConfigByType("UPLOADS_REQUIRE_AUTH");
            if (Boolean.parseBoolean(isUploadsRequireAuth)) {
                // отключен анон доступ, выходим не удалось
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        } 

        // This applies to every caller that got past the login gate, whatever the plugin's own
        // settings say.
        if (!attachmentConfigManager.isAttachmentsEnabled()) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Attachments are disabled in Jira settings");
            return;
        }

        // The project is resolved even when the permission setting is off, but only the block
        // below uses it.
        Project project = getProjectFromRequest(request);

        String isUploadsRequirePermission = securitySettingsCache.getCachedConfigByType("UPLOADS_REQUIRE_PERMISSION");   

        if (Boolean.parseBoolean(isUploadsRequirePermission)) {
            // Without a resolvable project the permission cannot be checked, so the upload is
            // refused rather than let through.
            if (project == null) {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Unable to check CREATE ATTACHMENTS permission");
                return;
            }

            // The service context carries the user from JiraAuthenticationContext, so
            // canCreateAttachments judges that user's rights in the resolved project.
            JiraServiceContext serviceContext = new JiraServiceContextImpl(authContext.getLoggedInUser());
            
            if (!attachmentService.canCreateAttachments(serviceContext, project)) {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, "CREATE ATTACHMENTS permission is required for this operation");
                return;
            }
        }


        // The XSRF check is made only for logged-in callers; anonymous uploads that reach this
        // point skip it.
        if (username != null) {
            XsrfCheckResult xsrfCheckResult = xsrfInvocationChecker.checkWebRequestInvocation(request);
            if (!xsrfCheckResult.isValid()) {
                // если залогинены
                // и сервер находит ошибку XSRF
                // прекращаем работу оси    
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, "XSRF token check failed");
                return;
            }
        }

        UploadFileController uploadFile = new UploadFileController();
        // Both setters run inside one try, so a failure while reading the request source or
        // building the processor ends the request with an ERROR line and no link.
        try {
            uploadFile.setSource(request);
            uploadFile.setUploadProcessor(new UploadFSProcessor(new UploadFileStore()));
        } catch (Exception exception) {
            log.error("JEDITOR: failed to init upload processor", exception);
            resp.getWriter().println("ERROR: " + exception.getMessage());
            return;
        }

        // Preloaded with a localized message so that, if upload throws, RawLink still has text to
        // write after the ERROR line.
        String attachUrl = PRBundle.getText("system.attachNotUploaded");
        try {
            Map<String, String> uploadedData = uploadFile.upload();
            // Only the "link" entry of the returned map is used; if that key is absent, attachUrl
            // becomes null.
            attachUrl = uploadedData.get("link");
        } catch (Exception exception) {
            log.debug("JEDITOR: failed to upload file", exception);
            resp.getWriter().println("ERROR: " + exception.getMessage());
        }

        // RawLink writes attachUrl to the response; an exception here is logged and its toString
        // printed into the body.
        ImgLink imgLink = new RawLink(attachUrl);
        try {
            imgLink.putLink(resp);
        } catch (Exception exception) {
            log.error("JEDITOR: failed to respond to upload request (raw link type)", exception);
            resp.getWriter().println(exception);
        }
    }

    private Project getProjectFromRequest(HttpServletRequest request) {
        String projectId = request.getParameter("projectId");
        // The id must be all digits and at most nine characters, which keeps Long.parseLong in
        // range. For example "10000" is looked up by id, while "1234567890" is skipped and the key
        // is tried instead. A valid id returns its lookup result even if that is null, so
        // projectKey is then not consulted.
        if (projectId != null && !projectId.isEmpty() && StringUtils.isNumeric(projectId) && projectId.length() < 10) {
            return projectManager.getProjectObj(Long.parseLong(projectId));
        }

        String projectKey = request.getParameter("projectKey");
        // The key must be letters and digits only, so "ABC" is looked up while "AB-1" gives null.
        if (projectKey != null && !projectKey.isEmpty() && StringUtils.isAlphanumeric(projectKey)) {
            return projectManager.getProjectObjByKey(projectKey);
        }
        return null;
    }
}
