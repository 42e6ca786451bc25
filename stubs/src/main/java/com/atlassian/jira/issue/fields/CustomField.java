// Stand-in for com.atlassian.jira.issue.fields.CustomField: only what this plug-in calls.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.project.Project;
import java.util.List;

public interface CustomField extends Field {
    CustomFieldType<?, ?> getCustomFieldType();
    boolean isAllProjects();
    List<Project> getAssociatedProjectObjects();
    String getValueFromIssue(Issue issue);
}
