// Stand-in for com.atlassian.jira.issue.MutableIssue: only what this plug-in calls.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface MutableIssue extends Issue {
    void setProjectObject(Project project);
    void setIssueTypeId(String issueTypeId);
    void setSummary(String summary);
    void setReporter(ApplicationUser reporter);
    void setDescription(String description);
    void setEnvironment(String environment);
    void setCustomFieldValue(CustomField customField, Object value);
}
