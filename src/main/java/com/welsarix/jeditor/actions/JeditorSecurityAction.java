/*
 * Read-only security settings page guarded by WebSudo rather than by an admin annotation. getParam
 * serves cached values from the injected SecuritySettingsCache for a fixed set of eight setting
 * names and returns null for anything else.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.welsarix.jeditor.factories.SecuritySettingsCache;

import javax.inject.Inject;

@SupportedMethods({RequestMethod.GET})
@WebSudoRequired
public class JeditorSecurityAction extends AdminBaseAction {

    private final SecuritySettingsCache securitySettingsCache;

    @Inject
    public JeditorSecurityAction(SecuritySettingsCache securitySettingsCache) {
        this.securitySettingsCache = securitySettingsCache;
    }

    public String doDefault() {
        return SUCCESS;
    }

    // The null and empty check must come first, because a switch on a null String throws
    // NullPointerException. Unlisted names such as "SD_INSERT_IMAGES_AS_LINKS" fall through to
    // null.
    public String getParam(String type) {
        if (type == null || type.isEmpty()) {
            return null;
        }
        switch (type) {
            case "XSS_FILTER_ENABLED":
            case "XSS_ALLOW_IFRAME":
            case "USER_FILES_REQUIRE_AUTH":
            case "EDITOR_FILES_REQUIRE_AUTH":
            case "UPLOADS_REQUIRE_AUTH":
            case "UPLOADS_REQUIRE_PERMISSION":
            case "CORS_ALLOWED":
            case "INSERT_IMAGES_AS_LINKS":
                return securitySettingsCache.getCachedConfigByType(type);
        }
        return null;
    }
}
