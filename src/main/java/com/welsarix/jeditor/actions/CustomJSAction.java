/*
 * Stores and serves administrator-supplied custom JavaScript in the JEDITOR_CUSTOM_JS property,
 * kept Base64-encoded. Any admin can view the page, but saving also requires system-admin rights
 * and an XSRF check. getCustomJS reverses the encoding for display.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.atlassian.plugins.rest.api.security.annotation.SystemAdminOnly;
import com.google.common.base.Strings;
import com.welsarix.jeditor.settings.JEditorProperties.JEditorProperty;
import com.welsarix.jeditor.utils.ActionsParamUtils;

import java.util.Map;

import org.apache.commons.codec.binary.Base64;

import webwork.action.ActionContext;

@SupportedMethods({RequestMethod.GET, RequestMethod.POST})
@AdminOnly
public class CustomJSAction extends AdminBaseAction {
    public String doDefault() {
        return SUCCESS;
    }

    @SystemAdminOnly
    @RequiresXsrfCheck
    public String doSaveConfiguration() {
        Map actionParams = ActionContext.getParameters();

        // A null or empty parameter is stored as an empty string. Any other text is encoded, so
        // "abc" is stored as "YWJj".
        String js = ActionsParamUtils.getSingleParam(actionParams, "JEDITOR_CUSTOM_JS");
        if(Strings.isNullOrEmpty(js)) js  = "";
        else js = new String(Base64.encodeBase64(js.getBytes()));

        JEditorProperty jsProperty = propertyService.getProperty("JEDITOR_CUSTOM_JS");
        jsProperty.setValue(js);

        propertyService.setProperty(jsProperty);

        return SUCCESS;
    }

    public String getCustomJS() {
        String js = "";

        JEditorProperty jsProperty = propertyService.getProperty("JEDITOR_CUSTOM_JS");
        // Returns an empty string when the property or its value is absent, skipping decoding.
        if(jsProperty == null || Strings.isNullOrEmpty(jsProperty.getValue())) return js;
        else
            js = new String(Base64.decodeBase64(jsProperty.getValue().getBytes()));

        return js;
    }
}
