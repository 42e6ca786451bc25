// Stand-in for com.atlassian.jira.issue.attachment.StreamAttachmentStore: only what this plug-in calls.
package com.atlassian.jira.issue.attachment;

import java.io.File;

public interface StreamAttachmentStore {
    File getAttachmentPath(Attachment attachment);
}
