// Stand-in for com.atlassian.jira.issue.link.IssueLinkType: only what this plug-in calls.
package com.atlassian.jira.issue.link;

public interface IssueLinkType {
    Long getId();
    String getName();
}
