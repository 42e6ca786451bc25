package com.welsarix.jeditor.rests.project;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.welsarix.jeditor.factories.ProjectSettingsCache;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/projectlevel")
public class ProjectLevelResource {
    private final ProjectSettingsCache projectSettingsCache;

    /**
     * Injected parameters resolved by Atlassian Spring framework.
     *
     * @param projectSettingsCache Spring component.
     */
    @Inject
    public ProjectLevelResource(ProjectSettingsCache projectSettingsCache) {
        this.projectSettingsCache = projectSettingsCache;
    }


    /**
     * Resource endpoint to retrieve cached version of project templates.
     *
     * @param request contains the request object that corresponds to the user request
     * @return cached serialized templates
     */
    @GET
    @AnonymousSiteAccess
    @Path("/cached/templates")
    public Response getCachedTemplates(@Context HttpServletRequest request) {
        return Response.ok(projectSettingsCache.getCachedConfigByType("templates"))
                .cacheControl(must())
                .build();
    }

    /**
     * Serves cacheable response 604800 seconds (one week).
     *
     * @return Cache Control message allowing potential caches to serve response.
     */
    private CacheControl must() {
        CacheControl cacheControl = new CacheControl();
        cacheControl.setMaxAge(604800);
        cacheControl.setNoTransform(true);
        return cacheControl;
    }

    /**
     * Serves non-cacheable response.
     *
     * @return Cache Control message with no store, no cache.
     */
    private CacheControl never() {
        CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);
        return cacheNever;
    }
}
