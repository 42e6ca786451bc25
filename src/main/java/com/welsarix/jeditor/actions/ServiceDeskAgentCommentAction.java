/*
 * Backs a read-only Service Desk admin page (GET only) about agent comments.
 * getAgentCommentRecords copies every stored AgentComment entity into a plain
 * ProxyAgentCommentRecord for the page. The two settings getters read SdSettings, and each falls
 * back to false when no settings record exists.
 */
package com.welsarix.jeditor.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.plugins.rest.api.security.annotation.AdminOnly;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentComment;
import com.welsarix.jeditor.ao.servicedesk.agentcomment.AgentCommentService;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettings;
import com.welsarix.jeditor.ao.servicedesk.settings.SdSettingsService;

import java.util.List;

import javax.inject.Inject;

/**
 * <p>
 * Backend for JEditor's SD adjust
 * </p>
 */
@SupportedMethods(RequestMethod.GET)
@AdminOnly
public class ServiceDeskAgentCommentAction extends AdminBaseAction {

    private final AgentCommentService agentCommentService;
    private final SdSettingsService settingsService;

    @Inject
    public ServiceDeskAgentCommentAction(AgentCommentService agentCommentService, SdSettingsService settingsService) {
        this.agentCommentService = agentCommentService;
        this.settingsService = settingsService;
    }

    @Override
    public String doDefault() {
        return "success";
    }

    public List<ProxyAgentCommentRecord> getAgentCommentRecords() {
        List<ProxyAgentCommentRecord> proxyAgentCommentRecords = Lists.newArrayList();
        // Fields are copied out of each entity into a plain object, so the page only works with
        // those five values.
        for (AgentComment agentComment : agentCommentService.getAll()) {
            ProxyAgentCommentRecord record = new ProxyAgentCommentRecord(
                    agentComment.getID(),
                    agentComment.getPortalId(),
                    agentComment.getProjectId(),
                    agentComment.isAllTypes(),
                    agentComment.getTypes()
            );
            proxyAgentCommentRecords.add(record);
        }
        return proxyAgentCommentRecords;
    }

    // PROXY AO RECORD
    public static class ProxyAgentCommentRecord {

        public int id;
        public String portalId;
        public String projectId;
        public boolean allTypes;
        public String types;

        public ProxyAgentCommentRecord(int id, String portalId, String projectId, boolean allTypes, String types) {
            this.id = id;
            this.portalId = portalId;
            this.projectId = projectId;
            this.allTypes = allTypes;
            this.types = types;
        }

        public int getId() {
            return id;
        }

        public String getPortalId() {
            return portalId;
        }

        public String getProjectId() {
            return projectId;
        }

        public boolean isAllTypes() {
            return allTypes;
        }

        public String getTypes() {
            return types;
        }
    }

    // SETTINGS

    public boolean isEnableAllAgentComments() {
        // Without a settings record the answer is false.
        SdSettings settings = settingsService.getSettings();
        if (settings != null) {
            return settings.isEnableAllAgentComments();
        }
        return false;
    }

    /**
     * There are three outcomes. With no settings record it returns false. With a record whose
     * autoInit is unset (null) it returns true. Otherwise it returns the stored value.
     */
    public boolean isAutoInit() {
        SdSettings settings = settingsService.getSettings();
        if (settings != null) {
            Boolean isAutoInit = settings.isAutoInit();
            if (isAutoInit == null) {
                // DEFAULT VALUE: TRUE
                return true;
            }
            // The Boolean is unboxed here only after the null check above, so a missing value
            // cannot reach this line.
            return isAutoInit;

        }
        return false;
    }
}
