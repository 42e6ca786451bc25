// Stand-in for com.atlassian.jira.issue.Issue: only what this plug-in calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface Issue {
    Long getId();
    String getKey();
    String getSummary();
    String getDescription();
    String getEnvironment();
    Object getCustomFieldValue(CustomField customField);
    Project getProjectObject();
    Long getProjectId();
    String getIssueTypeId();
    ApplicationUser getReporter();
    Object getResolution();
}
