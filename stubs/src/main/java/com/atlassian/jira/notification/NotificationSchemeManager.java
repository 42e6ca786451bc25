// Stand-in for com.atlassian.jira.notification.NotificationSchemeManager: only what this plug-in calls.
package com.atlassian.jira.notification;

import com.atlassian.jira.event.issue.IssueEvent;

import java.util.Set;

public interface NotificationSchemeManager {
    /** Who the notification scheme of the event's project mails for this event. */
    Set<NotificationRecipient> getRecipients(IssueEvent event);
}
