// Stand-in for com.atlassian.jira.project.Project: only what this plug-in calls.
package com.atlassian.jira.project;

import com.atlassian.jira.issue.issuetype.IssueType;
import java.util.Collection;

public interface Project {
    Long getId();

    String getKey();

    String getOriginalKey();

    String getName();

    Collection<IssueType> getIssueTypes();

    ProjectCategory getProjectCategoryObject();
}
