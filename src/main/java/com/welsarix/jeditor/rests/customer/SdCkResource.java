/*
 * Serves static editor files packaged on the classpath under /includes/ckeditor2/, named by the
 * file query parameter. getSdCkResource rejects empty names, names containing config.js and names
 * ServletUtils flags. It then applies the optional EDITOR_FILES_REQUIRE_AUTH login rule and the
 * optional CORS header, and streams the resource. never() and must() build the cache headers for
 * failure and success.
 */
package com.welsarix.jeditor.rests.customer;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.welsarix.jeditor.factories.SecuritySettingsCache;
import com.welsarix.jeditor.utils.ServletUtils;
import com.welsarix.jeditor.utils.mime.MimeUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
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

@Path("/sdckresource")
public class SdCkResource {
    protected static final Logger log = LoggerFactory.getLogger(SdCkResource.class);
    private final JiraAuthenticationContext authenticationContext;
    private final SecuritySettingsCache securitySettingsCache;

    @Inject
    public SdCkResource(final JiraAuthenticationContext authenticationContext,
                        final SecuritySettingsCache securitySettingsCache) {
        this.authenticationContext = authenticationContext;
        this.securitySettingsCache = securitySettingsCache;
    }

    @GET
    @AnonymousSiteAccess
    @Produces(MediaType.WILDCARD)
    public Response getSdCkResource(
            @QueryParam("file") @DefaultValue("") String filename,
            @Context HttpServletResponse servletResponse) {

        // DefaultValue turns an absent parameter into an empty string, so both the null test and
        // the empty test end in 400.
        if((filename == null) || (filename.isEmpty())) {
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(never()).build();
        }

        // The match ignores case and position, so CONFIG.JS, config.json and lang/config.js are
        // all refused.
        if(StringUtils.containsIgnoreCase(filename,"config.js")) {
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(never()).build();
        }

        if(ServletUtils.isNotSSRFSafe(filename)) {
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(never()).build();
        }

        // Only anonymous callers are checked, and only when the setting parses as true; a missing
        // setting lets them through.
        if (!authenticationContext.isLoggedInUser()) {
            String isEditorFilesRequireAuth = securitySettingsCache.getCachedConfigByType("EDITOR_FILES_REQUIRE_AUTH");
            boolean isEditorFilesAuthRequired = Boolean.parseBoolean(isEditorFilesRequireAuth);
            if (isEditorFilesAuthRequired) {
                return Response.status(Response.Status.UNAUTHORIZED).cacheControl(never()).build();
            }
        }

        String isCorsAllowed = securitySettingsCache.getCachedConfigByType("CORS_ALLOWED");
        boolean isCorsFilesAllowed = Boolean.parseBoolean(isCorsAllowed);
        // With CORS_ALLOWED true any origin may read the file; otherwise no
        // Access-Control-Allow-Origin header is sent.
        if (isCorsFilesAllowed) {
            servletResponse.setHeader("Access-Control-Allow-Origin","*");
        }

        // The type is derived from the filename alone and is set before any byte is written, since
        // servlet headers are fixed once the body starts.
        String mime = MimeUtils.getMimeFileName(filename);
        servletResponse.setContentType(mime);

        InputStream is;
        is = getClass().getResourceAsStream("/includes/ckeditor2/" + filename);
        // getResourceAsStream gives null for a name with no packaged file, which answers 500
        // rather than 404.
        if (is == null) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(never()).build();
        }

        // try-with-resources closes the buffered stream and the servlet output stream after
        // piping; an IOException during the copy answers 500.
        try (InputStream bis = new BufferedInputStream(is);
             OutputStream out = servletResponse.getOutputStream()) {
            // The int returned by pipeStream serves as the Content-Length value.
            final int totalSize = ServletUtils.pipeStream(bis, out);
            servletResponse.setContentLength(totalSize);
            return Response.ok().cacheControl(must()).build();
        } catch (IOException exception) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).cacheControl(never()).build();
        }
    }

    /**
     * Refusals are marked no-store and no-cache; must() below lets successes be cached 604800
     * seconds, one week, untransformed.
     */
    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);
        return cacheNever;
    }

    private CacheControl must() {
        final CacheControl cacheControl = new CacheControl();
        cacheControl.setMaxAge(604800);
        cacheControl.setNoTransform(true);
        return cacheControl;
    }
}
