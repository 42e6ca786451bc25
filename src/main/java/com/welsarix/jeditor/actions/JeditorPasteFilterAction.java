/*
 * Read-only admin page for the paste filter settings. getPasteFilterJson returns the filter
 * configuration as a JSON string, taken from the injected manager's cache for the page template to
 * render.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.welsarix.jeditor.managers.PasteFilterManager;

import javax.inject.Inject;

@SupportedMethods({RequestMethod.GET})
@AdminOnly
public class JeditorPasteFilterAction extends AdminBaseAction {

    private final PasteFilterManager pasteFilterManager;

    @Inject
    public JeditorPasteFilterAction(PasteFilterManager pasteFilterManager) {
        this.pasteFilterManager = pasteFilterManager;
    }

    public String doDefault() {
        return SUCCESS;
    }

    public String getPasteFilterJson() {
        return pasteFilterManager.getPasteFilterJsonFromCache();
    }
}
