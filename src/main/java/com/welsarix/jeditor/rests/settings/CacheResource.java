/*
 * Clears plugin caches on demand for system administrators, with the path segment choosing the
 * target. "templates" resets the project settings cache, "projects" resets the projects cache,
 * "config" calls the property service's cache-control setter, and "all" does all three. Any other
 * name gets a 400, and every response carries no-store and no-cache so the result of a flush is
 * not reused from a cache.
 */
package com.welsarix.jeditor.rests.settings;

import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;
import com.welsarix.jeditor.factories.Origin;
import com.welsarix.jeditor.factories.ProjectSettingsCache;
import com.welsarix.jeditor.factories.ProjectsCache;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/jeditorcache")
public class CacheResource {

    private final ProjectSettingsCache projectSettingsCache;
    private final ProjectsCache projectsCache;
    private final PropertyService propertyService;

    @Inject
    public CacheResource(ProjectSettingsCache projectSettingsCache,
                         ProjectsCache projectsCache) {
        this.projectSettingsCache = projectSettingsCache;
        this.projectsCache = projectsCache;
        // Unlike the two caches, the property service is not injected; it is fetched from the
        // Origin singleton once, when the resource is built.
        this.propertyService = Origin.getInstance().getPropertyService();
    }

    /**
     * Clear the caches
     *
     * @param cacheName the name of the cache that needs to be cleared
     * @param request   the user's request
     * @return a response for the API call.
     */
    @GET
    @SystemAdminOnly
    @Path("/flush/{cacheName}")
    public Response clearCaches(@PathParam("cacheName") @DefaultValue("") String cacheName,
                                @Context HttpServletRequest request) {
        // An unmatched name, including the empty string from the default value, reaches the 400
        // branch before any cache is touched, so a mistyped name flushes nothing.
        switch (cacheName) {
            case "all":
                projectSettingsCache.reset();
                projectsCache.reset();
                propertyService.setCacheControlProperty();
                break;

            case "templates":
                projectSettingsCache.reset();
                break;

            case "projects":
                projectsCache.reset();
                break;

            case "config":
                propertyService.setCacheControlProperty();
                break;

            default:
                return Response
                        .status(Response.Status.BAD_REQUEST)
                        .cacheControl(never())
                        .build();
        }

        final String RESPONSE_STRING = "The cache has been cleared. Any stored data has been removed.";

        return Response
                .ok(RESPONSE_STRING)
                .cacheControl(never())
                .build();
    }

    /**
     * Builds a new CacheControl for each response with both no-store and no-cache set.
     */
    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }
}
