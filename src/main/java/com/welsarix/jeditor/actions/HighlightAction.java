package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;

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
        Map actionParams = ActionContext.getParameters();
        // The whole request parameter map goes to the property service, which decides which keys
        // are stored.
        propertyService.setProperty(actionParams);

        return SUCCESS;
    }
}
