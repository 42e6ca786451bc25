/*
 * Acts as a context provider that adds the issue's type, project and own ids to the incoming map,
 * editing and returning that same map rather than a copy.
 */
package com.welsarix.jeditor.contextproviders;

import com.atlassian.jira.issue.Issue;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;

import java.util.Map;

public class IssueMetaProvider implements ContextProvider {
    /** {@inheritDoc} */
    @Override
    public void init(Map<String, String> map) throws PluginParseException {
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, Object> getContextMap(Map<String, Object> contextIn) {
        Object issueObj = contextIn.get("issue");
        // Without an Issue under "issue", the map comes back unchanged.
        if (issueObj instanceof Issue) {
            Issue issue = (Issue) issueObj;
            contextIn.put("jeditorIssueTypeId", issue.getIssueTypeId());
            contextIn.put("jeditorProjectId", issue.getProjectId());
            contextIn.put("jeditorIssueId", issue.getId());
        }
        return contextIn;
    }
}
