// Stand-in for com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager: only what this plug-in calls.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import java.util.Set;

public interface FieldLayoutManager {
    FieldLayout getFieldLayout(Issue issue);
    Set<FieldLayout> getUniqueFieldLayouts(Project project);
}
