// Stand-in for com.atlassian.jira.bc.issue.attachment.AttachmentService: only what this plug-in calls.
package com.atlassian.jira.bc.issue.attachment;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.project.Project;

public interface AttachmentService {
    boolean canCreateAttachments(JiraServiceContext context, Project project);
}
