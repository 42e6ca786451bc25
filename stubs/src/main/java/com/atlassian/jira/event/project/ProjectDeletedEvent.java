// Stand-in for Jira's project-deleted event (an AbstractProjectEvent): the stand-in host fires it when a project is deleted.
package com.atlassian.jira.event.project;

import com.atlassian.jira.event.AbstractProjectEvent;
import com.atlassian.jira.project.Project;

public class ProjectDeletedEvent extends AbstractProjectEvent {
    private final Project project;

    public ProjectDeletedEvent(Project project) { this.project = project; }

    public Project getProject() { return project; }
}
