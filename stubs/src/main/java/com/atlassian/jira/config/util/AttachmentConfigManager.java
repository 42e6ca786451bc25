// Stand-in for com.atlassian.jira.config.util.AttachmentConfigManager: only what this plug-in calls.
package com.atlassian.jira.config.util;

public interface AttachmentConfigManager {
    boolean isAttachmentsEnabled();
}
