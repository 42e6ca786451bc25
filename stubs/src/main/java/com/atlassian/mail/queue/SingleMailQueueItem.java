// Stand-in for com.atlassian.mail.queue.SingleMailQueueItem: only what this plug-in calls, and the getter the host's queue reads.
package com.atlassian.mail.queue;

import com.atlassian.mail.Email;

public class SingleMailQueueItem {
    private final Email email;

    public SingleMailQueueItem(Email email) {
        this.email = email;
    }

    public Email getEmail() {
        return email;
    }
}
