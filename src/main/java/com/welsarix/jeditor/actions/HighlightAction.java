package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.collect.Maps;

import java.util.Map;

import webwork.action.ActionContext;

@SupportedMethods({RequestMethod.GET, RequestMethod.POST})
@AdminOnly
public class HighlightAction extends AdminBaseAction {

    public String doDefault() {
        return SUCCESS;
    }

    @RequiresXsrfCheck
    public String doSaveConfiguration() {
        // Only this page's highlighting parameters go to the property service, so other stored
        // properties cannot be overwritten from here.
        Map<String, String[]> actionParams = Maps.filterKeys(ActionContext.getParameters(),
                key -> key.startsWith("JEDITOR_HIGHLIGHT_"));
        propertyService.setProperty(actionParams);

        return SUCCESS;
    }
}
