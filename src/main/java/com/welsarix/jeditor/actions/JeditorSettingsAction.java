/*
 * Read-only general settings page that feeds option lists and cached setting values to its
 * template. Link options come from Jira's issue-link components, fetched through ComponentAccessor
 * on each call. Setting values come from the injected SettingsCache, and the language,
 * filename-format and comment-event choices come from SettingsUtils.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.utils.SettingsUtils;

import java.util.Collection;
import java.util.LinkedHashMap;

import javax.inject.Inject;

@SupportedMethods({RequestMethod.GET})
@AdminOnly
public class JeditorSettingsAction extends AdminBaseAction {

    private final SettingsCache settingsCache;

    @Inject
    public JeditorSettingsAction(SettingsCache settingsCache) {
        this.settingsCache = settingsCache;
    }

    public String doDefault() {
        return SUCCESS;
    }

    // Reports false when the link manager is unavailable, rather than failing.
    public boolean isIssueLinksEnabled() {
        IssueLinkManager issueLinkManager = ComponentAccessor.getIssueLinkManager();
        if (issueLinkManager != null) {
            return issueLinkManager.isLinkingEnabled();
        }

        return false;
    }

    // The insertion-ordered map puts the "Disabled" option first, keyed by the Autolink UNSET
    // constant. Each link type follows, keyed by its ID in the order the service returns them, so
    // the template lists the disabled choice before the real types.
    public LinkedHashMap<String, String> getLinkTypes() {

        IssueLinkService issueLinkService = ComponentAccessor.getComponent(IssueLinkService.class);
        Collection<IssueLinkType> types = issueLinkService.getIssueLinkTypes();
        LinkedHashMap<String, String> typesMap = new LinkedHashMap<>();
        typesMap.put(String.valueOf(SettingsUtils.Autolink.UNSET), "Disabled");
        for (IssueLinkType type : types) {
            typesMap.put(String.valueOf(type.getId()), type.getName());
        }
        return typesMap;
    }

    // Only names listed in SettingsUtils.Keys.KEYS reach the cache. Null, empty or unknown names
    // return null.
    public String getCachedParamValueByParamName(String paramName) {
        if (paramName == null || paramName.isEmpty()) {
            return null;
        }
        if (SettingsUtils.Keys.KEYS.contains(paramName)) {
            return settingsCache.getCachedConfigByType(paramName);
        }
        return null;
    }

    public LinkedHashMap<String, String> getLanguages() {
        return SettingsUtils.EditorLang.getLanguages();
    }

    public LinkedHashMap<String, String> getFilenameFormats() {
        return SettingsUtils.FilenameFormat.getFilenameFormats();
    }

    public LinkedHashMap<String, String> getImportCommentEventTypes() {
        return SettingsUtils.CommentEvent.getImportCommentEventTypes();
    }
}
