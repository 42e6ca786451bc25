/*
 * Lets administrators replace one of four dropdown configurations, chosen by a path segment, with
 * text sent in the "config" form field. The text goes to the matching DropdownsService setter.
 * Only when that setter reports success is the CommonCache entry for that type reset and the
 * cache-control flag updated. A failed write leaves both caches as they were.
 */
package com.welsarix.jeditor.rests.settings;

import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.welsarix.jeditor.ao.configuration.dropdowns.DropdownsService;
import com.welsarix.jeditor.factories.CommonCache;
import com.welsarix.jeditor.utils.PropertyUtils;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/dropdown")
public class DropdownsResource {

    private final DropdownsService dropdownsService;
    private final CommonCache commonCache;

    @Inject
    public DropdownsResource(DropdownsService dropdownsService, CommonCache commonCache) {
        this.dropdownsService = dropdownsService;
        this.commonCache = commonCache;
    }

    /**
     * Update a dropdown config
     *
     * @param configType  the type of the dropdown config
     * @param styleConfig the new config for the dropdown
     * @param request     the user's request
     * @return a response for the API call.
     */
    @POST
    @AdminOnly
    @Path("/{configType}")
    public Response updateStyleConfig(@PathParam("configType") @DefaultValue("") String configType,
                                      @FormParam("config") @DefaultValue("") String styleConfig,
                                      @Context HttpServletRequest request) {
        // Both inputs default to empty when absent, so a missing segment or form field ends here
        // with a 400 before any service call.
        if (configType.isEmpty() || styleConfig.isEmpty())
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(never()).build();

        boolean isUpdateSuccessful;
        switch (configType) {
            case "DROPDOWN_CONFIG_STYLE":
                isUpdateSuccessful = dropdownsService.setStyleConfig(styleConfig);
                break;

            case "DROPDOWN_CONFIG_FORMAT":
                isUpdateSuccessful = dropdownsService.setFormatConfig(styleConfig);
                break;

            case "DROPDOWN_CONFIG_FONT":
                isUpdateSuccessful = dropdownsService.setFontConfig(styleConfig);
                break;

            case "DROPDOWN_CONFIG_FONT_SIZE":
                isUpdateSuccessful = dropdownsService.setFontSizeConfig(styleConfig);
                break;

            // An unknown config type is handled like a failed write, so it returns 500 rather than
            // 400.
            default:
                isUpdateSuccessful = false;
        }

        if (!isUpdateSuccessful)
            return Response
                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                    .cacheControl(never())
                    .build();

        // The cache key is the same configType string the switch used, so a DROPDOWN_CONFIG_FONT
        // update resets only the DROPDOWN_CONFIG_FONT entry. This step is reached only after a
        // successful write, so a failed update keeps the old cached value.
        this.commonCache.resetOne(configType);

        PropertyUtils.updateCacheControlFlag();
        return Response
                .ok()
                .cacheControl(never())
                .build();
    }

    private CacheControl never() {
        final CacheControl cacheNever = new CacheControl();
        cacheNever.setNoStore(true);
        cacheNever.setNoCache(true);

        return cacheNever;
    }
}
