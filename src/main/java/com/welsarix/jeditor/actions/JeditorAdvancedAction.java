/*
 * Backs a read-only admin page for the advanced editor parameters. getParamsMap supplies the
 * current values from the injected manager's cache, and getDefaultMap supplies the built-in
 * defaults, so the template has both. The manager comes through the constructor, while the base
 * constructor still sets up the property service.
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
public class JeditorAdvancedAction extends AdminBaseAction {

    private final AdvancedManager advancedManager;

    @Inject
    public JeditorAdvancedAction(AdvancedManager advancedManager) {
        this.advancedManager = advancedManager;
    }

    public String doDefault() {
        return SUCCESS;
    }

    public Map<String, String> getParamsMap() {
        return advancedManager.getAllParamsMapFromCache();
    }

    public Map<String, String> getDefaultMap() {
        return AdvancedUtils.Defaults.getDefaultParamsMap();
    }
}
