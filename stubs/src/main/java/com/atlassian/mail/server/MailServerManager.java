// Stand-in for com.atlassian.mail.server.MailServerManager: only what this plug-in calls.
package com.atlassian.mail.server;

public interface MailServerManager {
    boolean isDefaultSMTPMailServerDefined();
}
