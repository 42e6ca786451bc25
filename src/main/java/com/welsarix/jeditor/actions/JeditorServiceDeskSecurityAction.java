/*
 * Service-desk security settings page behind WebSudo that reads cached values from the injected
 * SecuritySettingsCache for two setting names only.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.welsarix.jeditor.factories.SecuritySettingsCache;

import javax.inject.Inject;

@SupportedMethods({RequestMethod.GET})
@WebSudoRequired
public class JeditorServiceDeskSecurityAction extends AdminBaseAction {

    private final SecuritySettingsCache securitySettingsCache;

    @Inject
    public JeditorServiceDeskSecurityAction(SecuritySettingsCache securitySettingsCache) {
        this.securitySettingsCache = securitySettingsCache;
    }

    public String doDefault() {
        return SUCCESS;
    }

    // Rejects null before the switch, which would otherwise throw. Every name outside the two
    // service-desk settings, including general ones such as "XSS_FILTER_ENABLED", yields null.
    public String getParam(String type) {
        if (type == null || type.isEmpty()) {
            return null;
        }
        switch (type) {
            case "SD_CUSTOMERS_CAN_SEE_EMBEDS":
            case "SD_INSERT_IMAGES_AS_LINKS":
                return securitySettingsCache.getCachedConfigByType(type);
        }
        return null;
    }
}
