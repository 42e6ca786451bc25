// Stand-in for com.atlassian.jira.issue.AttachmentManager: only what this plug-in calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.attachment.CreateAttachmentParamsBean;
import com.atlassian.jira.issue.history.ChangeItemBean;
import java.util.List;

public interface AttachmentManager {
    List<Attachment> getAttachments(Issue issue);
    ChangeItemBean createAttachment(CreateAttachmentParamsBean params);
}
