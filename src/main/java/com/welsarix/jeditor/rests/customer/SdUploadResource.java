/*
 * Accepts editor image uploads and serves stored images back. upload first applies the optional
 * UPLOADS_REQUIRE_AUTH rule and refuses when attachments are disabled. It may then require CREATE
 * ATTACHMENTS on a project resolved by getProject. Finally it hands the multipart request to an
 * UploadFileController backed by UploadFSProcessor and UploadFileStore, returning the stored
 * file's link as text. getSdUpload lets an anonymous caller present a token checked by
 * ImageTokenManager instead of logging in, and each call builds new controller, store or provider
 * objects.
 */
package com.welsarix.jeditor.rests.customer;

import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.attachment.AttachmentService;
import com.atlassian.jira.config.util.AttachmentConfigManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.managers.ImageTokenManager;
import com.welsarix.jeditor.upload.model.UploadFSProcessor;
import com.welsarix.jeditor.upload.model.UploadFileController;
import com.welsarix.jeditor.upload.provider.ImageFileProvider;
import com.welsarix.jeditor.upload.storage.UploadFileStore;
import com.welsarix.jeditor.utils.ServletUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/sduploadresource")
public class SdUploadResource {
    protected static final Logger log = LoggerFactory.getLogger(SdUploadResource.class);
    private final JiraAuthenticationContext authContext;
    private final SecuritySettingsCache securitySettingsCache;
    private final ImageTokenManager imageTokenManager;
    private final ApplicationAuthorizationService applicationAuthorizationService;
    private final AttachmentService attachmentService;
    private final ProjectManager projectManager;
    private final AttachmentConfigManager attachmentConfigManager;

    @Inject
    public SdUploadResource(final JiraAuthenticationContext authContext,
                            final SecuritySettingsCache securitySettingsCache,
                            final ImageTokenManager imageTokenManager,
                            final ApplicationAuthorizationService applicationAuthorizationService,
                            final AttachmentService attachmentService,
                            final ProjectManager projectManager,
                            final AttachmentConfigManager attachmentConfigManager) {
        this.authContext = authContext;
        this.securitySettingsCache = securitySettingsCache;
        this.imageTokenManager = imageTokenManager;
        this.applicationAuthorizationService = applicationAuthorizationService;
        this.attachmentService = attachmentService;
        this.projectManager = projectManager;
        this.attachmentConfigManager = attachmentConfigManager;
    }

    @POST
    @AnonymousSiteAccess
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.TEXT_PLAIN)
    public Response upload(@QueryParam("projectId") @DefaultValue("") String projectId,
                           @QueryParam("projectKey") @DefaultValue("") String projectKey,
                           @Context HttpServletRequest servletRequest,
                           @Context HttpServletResponse servletResponse) {

        // Login is demanded only of anonymous callers and only when UPLOADS_REQUIRE_AUTH parses as
        // true; unset means anonymous uploads continue.
        if(!authContext.isLoggedInUser()) {
            String isUploadsRequireAuth = securitySettingsCache.getCachedConfigByType("UPLOADS_REQUIRE_AUTH");
            boolean areUploadsRequireAuth = Boolean.parseBoolean(isUploadsRequireAuth);
            if(areUploadsRequireAuth) {
                return Response.status(Response.Status.UNAUTHORIZED).cacheControl(never()).build();
            }
        }

        // The global attachment switch is checked before any project lookup, so with attachments
        // disabled callers past the login gate get 403.
        if(!attachmentConfigManager.isAttachmentsEnabled()) {
            return Response
                    .status(Response.Status.FORBIDDEN)
                    .entity("JEditor for JSM Upload Resource: attachments are disabled in Jira settings")
                    .cacheControl(never())
                    .build();
        }

        // The project is resolved even when the permission setting is off, but it is used only
        // inside the permission branch.
        Project project = getProject(projectId, projectKey);
        String isUploadsRequirePermission = securitySettingsCache.getCachedConfigByType("UPLOADS_REQUIRE_PERMISSION");
        boolean areUploadsRequirePermission = Boolean.parseBoolean(isUploadsRequirePermission);
        if(areUploadsRequirePermission) {
            // With permission checking on, a request naming no resolvable project is refused,
            // since there is nothing to check against: projectKey=SD-1 fails isAlphanumeric, gives
            // null and answers 403.
            if (project == null) {
                return Response
                        .status(Response.Status.FORBIDDEN)
                        .entity("JEditor for JSM Upload Resource: unable to check CREATE ATTACHMENTS permission")
                        .cacheControl(never())
                        .build();
            }

            // The service context wraps the logged-in user, which is null for an anonymous caller
            // admitted by the login gate.
            JiraServiceContext serviceContext = new JiraServiceContextImpl(authContext.getLoggedInUser());
            if(!attachmentService.canCreateAttachments(serviceContext, project)) {
                return Response
                        .status(Response.Status.FORBIDDEN)
                        .entity("JEditor for JSM Upload Resource: CREATE ATTACHMENTS permission is required for this operation")
                        .cacheControl(never())
                        .build();
            }
        }

        UploadFileController uploadFileController = new UploadFileController();

        // Both source and processor must be set before upload() runs; a failure here is logged and
        // answers 500 with the exception as entity.
        try {
            uploadFileController.setSource(servletRequest);
            uploadFileController.setUploadProcessor(new UploadFSProcessor(new UploadFileStore()));
        } catch (Exception exception) {
            log.error("JEditor for JSM Upload Resource: failed to init upload processor",exception);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exception).cacheControl(never()).build();
        }

        try {
            // Only the link entry of the returned map is sent back as plain text; a map without
            // link gives 200 with a null entity.
            Map<String, String> uploadedData = uploadFileController.upload();
            String ckUploadUrl = uploadedData.get("link");
            return Response.ok().entity(ckUploadUrl).cacheControl(must()).build();
        } catch (Exception exception) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exception).cacheControl(never()).build();
        }
    }

    @GET
    @AnonymousSiteAccess
    @Produces(MediaType.WILDCARD)
    public Response getSdUpload(@QueryParam("imgId") String ckuploadFilename,
                                @QueryParam("fileName") @DefaultValue("image.png") String filename,
                                @QueryParam("token") @DefaultValue("") String token,
                                @Context HttpServletResponse servletResponse) {

        // An anonymous caller passes when USER_FILES_REQUIRE_AUTH is not true, or when the token
        // is valid for this imgId.
        if(!authContext.isLoggedInUser()) {
            String isUserFilesRequireAuth = securitySettingsCache.getCachedConfigByType("USER_FILES_REQUIRE_AUTH");
            boolean isEmbedsRequireAuth = Boolean.parseBoolean(isUserFilesRequireAuth);
            if(isEmbedsRequireAuth) {
                if (!(requestHasValidToken(token, ckuploadFilename))) {
                    return Response.status(Response.Status.UNAUTHORIZED).cacheControl(never()).build();
                }
            }
        }

        String isCustomersCanSeeEmbeds = securitySettingsCache.getCachedConfigByType("SD_CUSTOMERS_CAN_SEE_EMBEDS");
        boolean areCustomersAllowedToSeeEmbeds = Boolean.parseBoolean(isCustomersCanSeeEmbeds);
        // Unlike the attachment resource, the core-application test is skipped when no one is
        // logged in, so anonymous callers admitted above are not refused here.
        if(!areCustomersAllowedToSeeEmbeds) {
            ApplicationUser user = authContext.getLoggedInUser();
            if(user != null) {
                boolean canUseJira = applicationAuthorizationService.canUseApplication(user, ApplicationKeys.CORE);
                if (!canUseJira) {
                    return Response
                            .status(Response.Status.UNAUTHORIZED)
                            .cacheControl(never())
                            .build();
                }
            }
        }

        // imgId has no default, so an absent parameter arrives here as null.
        if((ckuploadFilename == null) || (ckuploadFilename.isEmpty())) {
            return Response
                    .status(Response.Status.BAD_REQUEST)
                    .entity("JEditor for JSM Upload Resource: missing or invalid parameters [imgId]")
                    .cacheControl(never())
                    .build();
        }

        // fileName defaults to image.png, so an omitted name passes this check and yields that
        // name's MIME type and disposition.
        if(ServletUtils.isNotSSRFSafe(filename)) {
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(never()).build();
        }

        // Headers go on before the provider writes the body, because they cannot change once
        // output starts.
        ServletUtils.setMimeAndContentDisposition(filename, servletResponse);
        servletResponse.setHeader("Content-Security-Policy", "default-src 'self'");

        String isCorsAllowed = securitySettingsCache.getCachedConfigByType("CORS_ALLOWED");
        boolean isCorsFilesAllowed = Boolean.parseBoolean(isCorsAllowed);
        if (isCorsFilesAllowed) {
            servletResponse.setHeader("Access-Control-Allow-Origin","*");
        }

        // A new provider and store are made per call; any exception while writing answers 500 with
        // the exception as entity.
        try {
            ImageFileProvider imageFileProvider = new ImageFileProvider(new UploadFileStore());
            imageFileProvider.storeFileToResponse(ckuploadFilename, servletResponse);
            return Response.ok().cacheControl(must()).build();
        } catch (Exception exception){
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exception).cacheControl(never()).build();
        }
    }

    /**
     * Prefers projectId, which must be digits and at most 9 long, so Long.parseLong cannot
     * overflow: projectId=10000 looks up by id, a 10-digit id falls through to projectKey, and
     * projectKey=SD looks up by key. Empty or rejected inputs in both give null.
     */
    private Project getProject(String projectId, String projectKey) {
        if(!projectId.isEmpty() && StringUtils.isNumeric(projectId) && (projectId.length() < 10)){
            return projectManager.getProjectObj(Long.parseLong(projectId));
        } else if(!projectKey.isEmpty() && StringUtils.isAlphanumeric(projectKey)) {
            return projectManager.getProjectObjByKey(projectKey);
        }
        return null;
    }

    /**
     * Delegates wholly to ImageTokenManager with the token and the stored image name.
     */
    private boolean requestHasValidToken(String token, String ckuploadFilename) {
        return imageTokenManager.isTokenValid(token, ckuploadFilename);
    }

    /**
     * Refusals are marked no-store and no-cache so they are not reused.
     */
    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);
        return cacheNever;
    }

    /**
     * Successes may be cached for 604800 seconds, one week, without transformation.
     */
    private CacheControl must() {
        final CacheControl cacheControl = new CacheControl();
        cacheControl.setMaxAge(604800);
        cacheControl.setNoTransform(true);
        return cacheControl;
    }


}
