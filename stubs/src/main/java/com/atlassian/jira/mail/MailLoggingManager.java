// Stand-in for com.atlassian.jira.mail.MailLoggingManager: only what this plug-in calls.
package com.atlassian.jira.mail;

public interface MailLoggingManager {
}
