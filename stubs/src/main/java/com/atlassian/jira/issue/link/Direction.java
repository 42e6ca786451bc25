// Stand-in for com.atlassian.jira.issue.link.Direction: only what this plug-in calls.
package com.atlassian.jira.issue.link;

public enum Direction {
    OUT
}
