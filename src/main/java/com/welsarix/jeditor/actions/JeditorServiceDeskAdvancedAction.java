/*
 * Service-desk counterpart of the advanced settings page. getParamsMap returns the service-desk
 * parameter map from the injected manager's cache. getDefaultMap returns the same defaults as the
 * general advanced page, so the template has the current values alongside the defaults.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.welsarix.jeditor.managers.AdvancedManager;
import com.welsarix.jeditor.utils.AdvancedUtils;

import java.util.Map;

import javax.inject.Inject;

@SupportedMethods({RequestMethod.GET})
@AdminOnly
public class JeditorServiceDeskAdvancedAction extends AdminBaseAction {

    private final AdvancedManager advancedManager;

    @Inject
    public JeditorServiceDeskAdvancedAction(AdvancedManager advancedManager) {
        this.advancedManager = advancedManager;
    }

    public String doDefault() {
        return SUCCESS;
    }

    public Map<String, String> getParamsMap() {
        return advancedManager.getSdParamsMapFromCache();
    }

    public Map<String, String> getDefaultMap() {
        return AdvancedUtils.Defaults.getDefaultParamsMap();
    }
}
