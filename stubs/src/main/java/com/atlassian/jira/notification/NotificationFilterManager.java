// Stand-in for com.atlassian.jira.notification.NotificationFilterManager: only what this plug-in calls.
package com.atlassian.jira.notification;

public interface NotificationFilterManager {
}
