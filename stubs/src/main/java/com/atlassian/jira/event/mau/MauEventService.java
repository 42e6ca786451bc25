// Stand-in for com.atlassian.jira.event.mau.MauEventService: only what this plug-in calls.
package com.atlassian.jira.event.mau;

import com.atlassian.jira.project.Project;

public interface MauEventService {
    void setApplicationForThreadBasedOnProject(Project project);
}
