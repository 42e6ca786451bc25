// Stand-in for com.atlassian.jira.event.AbstractProjectEvent: only what this plug-in calls.
package com.atlassian.jira.event;

public abstract class AbstractProjectEvent {
}
