// Stand-in for com.atlassian.jira.issue.link.IssueLinkManager: only what this plug-in calls.
package com.atlassian.jira.issue.link;

public interface IssueLinkManager {
    boolean isLinkingEnabled();
}
