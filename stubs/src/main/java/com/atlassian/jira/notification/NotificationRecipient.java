// Stand-in for com.atlassian.jira.notification.NotificationRecipient: only what this plug-in calls.
package com.atlassian.jira.notification;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Objects;

public class NotificationRecipient {
    private final ApplicationUser user;

    public NotificationRecipient(ApplicationUser user) {
        this.user = user;
    }

    public ApplicationUser getUser() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NotificationRecipient && Objects.equals(user, ((NotificationRecipient) o).user);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(user);
    }
}
