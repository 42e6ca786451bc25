// Stand-in for Jira's project-created event (an AbstractProjectEvent): the stand-in host fires it when a project is created.
package com.atlassian.jira.event.project;

import com.atlassian.jira.event.AbstractProjectEvent;
import com.atlassian.jira.project.Project;

public class ProjectCreatedEvent extends AbstractProjectEvent {
    private final Project project;

    public ProjectCreatedEvent(Project project) { this.project = project; }

    public Project getProject() { return project; }
}
