// Stand-in for com.atlassian.jira.event.type.EventDispatchOption: only what this plug-in calls.
package com.atlassian.jira.event.type;

public enum EventDispatchOption {
    ISSUE_UPDATED, DO_NOT_DISPATCH
}
