// Stand-in for com.atlassian.mail.queue.MailQueue: only what this plug-in calls.
package com.atlassian.mail.queue;

public interface MailQueue {
    void addItem(SingleMailQueueItem item);
}
