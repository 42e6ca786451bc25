/*
 * Read-only admin page that exposes the stored dropdown configuration for the editor's style,
 * format, font and font-size menus. Each getter fetches the configuration from the injected
 * DropdownsService again and returns one string field of it, so a template that renders all four
 * makes four lookups.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.welsarix.jeditor.ao.configuration.dropdowns.DropdownsService;

import javax.inject.Inject;

@SupportedMethods({RequestMethod.GET})
@AdminOnly
public class JeditorDropdownsAction extends AdminBaseAction {

    private final DropdownsService dropdownsService;

    @Inject
    public JeditorDropdownsAction(DropdownsService dropdownsService) {
        this.dropdownsService = dropdownsService;
    }

    public String doDefault() {
        return SUCCESS;
    }

    public String getStyleConfig() {
        return dropdownsService.getDropdownsConfig().getStyleConfig();
    }

    public String getFormatConfig() {
        return dropdownsService.getDropdownsConfig().getFormatConfig();
    }

    public String getFontConfig() {
        return dropdownsService.getDropdownsConfig().getFontConfig();
    }

    public String getFontSizeConfig() {
        return dropdownsService.getDropdownsConfig().getFontSizeConfig();
    }
}
