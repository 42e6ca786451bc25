/*
 * Streams one issue attachment back to the caller after a fixed chain of gates: parameter parsing,
 * an optional login rule, an optional core-application rule, issue lookup, attachment lookup by id
 * with a filename fallback, and a browse-permission check. getSdAttachmentResource returns at the
 * first gate that fails. Settings come from SecuritySettingsCache on each request. Refusals carry
 * never() cache headers and the success carries must().
 */
package com.welsarix.jeditor.rests.customer;

import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.application.ApplicationKeys;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.upload.provider.AnyFileProvider;
import com.welsarix.jeditor.utils.AttachUtils;
import com.welsarix.jeditor.utils.ServletUtils;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marked AnonymousSiteAccess, so anonymous callers reach the method and its own checks decide
 * access.
 */
@Path("/sdattachmentresource")
public class SdAttachmentResource {
    protected static final Logger log = LoggerFactory.getLogger(SdAttachmentResource.class);
    private final IssueManager issueManager;
    private final JiraAuthenticationContext authenticationContext;
    private final ApplicationAuthorizationService applicationAuthorizationService;
    private final SecuritySettingsCache securitySettingsCache;
    private final PermissionManager permissionManager;

    @Inject
    public SdAttachmentResource(final IssueManager issueManager,
                                final JiraAuthenticationContext authenticationContext,
                                final ApplicationAuthorizationService applicationAuthorizationService,
                                final SecuritySettingsCache securitySettingsCache,
                                final PermissionManager permissionManager) {
        this.issueManager = issueManager;
        this.authenticationContext = authenticationContext;
        this.applicationAuthorizationService = applicationAuthorizationService;
        this.securitySettingsCache = securitySettingsCache;
        this.permissionManager = permissionManager;
    }

    /**
     * Content-Type is wildcard here because setMimeAndContentDisposition picks the real type per
     * attachment; the Response built at the end carries only status and cache control, with no
     * entity.
     */
    @GET
    @AnonymousSiteAccess
    @Produces(MediaType.WILDCARD)
    public Response getSdAttachmentResource(
            @QueryParam("issue") String issueIdString,
            @QueryParam("attachment") String reqAttachmentIdString,
            @QueryParam("filename") String filename,
            @Context HttpServletResponse servletResponse
    ) {

        // NumberUtils.toLong yields 0 for null, blank or non-numeric input, so 0 marks a bad id:
        // issue=abc parses to 0 and the next check answers 400.
        long issueId = NumberUtils.toLong(issueIdString);
        long reqAttachmentId = NumberUtils.toLong(reqAttachmentIdString);

        if(issueId == 0) {
            return Response
                    .status(Response.Status.BAD_REQUEST)
                    .entity("JEditor for JSM Attached Image Resource: missing or invalid parameters [issue]")
                    .cacheControl(never())
                    .build();
        }

        // An attachment id of 0 is tolerated only when a filename is given, since the name lookup
        // can still find the file: attachment=0 with filename=a.png passes, and neither given
        // answers 400.
        if((reqAttachmentId == 0) && (StringUtils.isBlank(filename))) {
            return Response
                    .status(Response.Status.BAD_REQUEST)
                    .entity("JEditor for JSM Attached Image Resource: missing or invalid parameters [attachment, filename]")
                    .cacheControl(never())
                    .build();
        }

        // Anonymous callers are refused only when USER_FILES_REQUIRE_AUTH parses as true;
        // Boolean.parseBoolean turns a missing or non-true value into false, so by default they
        // proceed.
        if(!authenticationContext.isLoggedInUser()) {
            String isUserFilesRequireAuth = securitySettingsCache.getCachedConfigByType("USER_FILES_REQUIRE_AUTH");
            boolean isEmbedsRequireAuth = Boolean.parseBoolean(isUserFilesRequireAuth);
            if (isEmbedsRequireAuth) {
                return Response
                        .status(Response.Status.UNAUTHORIZED)
                        .cacheControl(never())
                        .build();
            }
        }

        // When customers may not see embeds, the caller must be able to use the core application;
        // this runs for anonymous callers too, passing the logged-in user as it stands.
        String isCustomersCanSeeEmbeds = securitySettingsCache.getCachedConfigByType("SD_CUSTOMERS_CAN_SEE_EMBEDS");
        boolean areCustomersAllowedToSeeEmbeds = Boolean.parseBoolean(isCustomersCanSeeEmbeds);
        if(!areCustomersAllowedToSeeEmbeds) {
            ApplicationUser user = authenticationContext.getLoggedInUser();
            boolean canUseJira = applicationAuthorizationService.canUseApplication(user, ApplicationKeys.CORE);
            if(!canUseJira) {
                return Response
                        .status(Response.Status.UNAUTHORIZED)
                        .cacheControl(never())
                        .build();
            }
        }

        // An unknown issue id answers 500 rather than 404, echoing the raw issue parameter in the
        // message.
        MutableIssue issue = issueManager.getIssueObject(issueId);
        if(issue == null) {
            return Response
                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("JEditor for JSM Attached Image Resource: found no issue with issue ID " + issueIdString)
                    .cacheControl(never())
                    .build();
        }

        // The filename is consulted only when the id lookup gives null, and a request matching
        // neither answers 404 before any permission check.
        Attachment attachment = AttachUtils.getIssueAttachById(issue, reqAttachmentId);

        if((attachment == null) && (!StringUtils.isBlank(filename))) {
            // Backup plan: attachment filename.
            attachment = AttachUtils.getIssueAttachByName(issue, filename);
        }
        if(attachment == null) {
            return Response
                    .status(Response.Status.NOT_FOUND)
                    .entity("JEditor for JSM Attached Image Resource: found no attachment that matches the request parameters")
                    .cacheControl(never())
                    .build();
        }

        // Customers see the attachments of the issues they may browse
        boolean canCustomerSeeAttachment = permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, authenticationContext.getLoggedInUser());

        if(!canCustomerSeeAttachment) {
            return Response
                    .status(Response.Status.UNAUTHORIZED)
                    .cacheControl(never())
                    .build();
        }

        // Headers go on before the provider writes to the servlet response, because once the body
        // is written the headers can no longer change.
        ServletUtils.setMimeAndContentDisposition(attachment, servletResponse);
        servletResponse.setHeader("Content-Security-Policy", "default-src 'self'");

        AnyFileProvider provider = new AnyFileProvider();
        provider.storeAttachmentToResponse(attachment, servletResponse);

        return Response
                .ok()
                .cacheControl(must())
                .build();
    }


    /**
     * Policy for every refusal and error: no-store and no-cache, so a 400 or 401 is not reused for
     * a later request.
     */
    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);
        return cacheNever;
    }

    /**
     * Policy for success: max-age 604800 seconds, which is 7 × 24 × 3600, one week, plus
     * no-transform so intermediaries leave the bytes unchanged.
     */
    private CacheControl must() {
        final CacheControl cacheControl = new CacheControl();
        cacheControl.setMaxAge(604800);
        cacheControl.setNoTransform(true);
        return cacheControl;
    }

}
