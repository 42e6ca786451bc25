/*
 * Saves custom style settings from the request. Any admin can view the page, but the save requires
 * system-admin rights and an XSRF check. doSaveConfiguration hands the request parameter map to
 * the property service in a single call.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;

import java.util.Map;

import webwork.action.ActionContext;

@SupportedMethods({RequestMethod.GET, RequestMethod.POST})
@AdminOnly
public class JeditorCustomCSSAction extends AdminBaseAction {

    public String doDefault() {
        return SUCCESS;
    }

    @RequiresXsrfCheck
    @SystemAdminOnly
    public String doSaveConfiguration() {

        Map configCustomStyles = ActionContext.getParameters();
        propertyService.setProperty(configCustomStyles);

        return SUCCESS;
    }
}
