// Stand-in for Jira's project-updated event (an AbstractProjectEvent): the stand-in host fires it when a project is renamed.
package com.atlassian.jira.event.project;

import com.atlassian.jira.event.AbstractProjectEvent;
import com.atlassian.jira.project.Project;

public class ProjectUpdatedEvent extends AbstractProjectEvent {
    private final Project project;

    public ProjectUpdatedEvent(Project project) { this.project = project; }

    public Project getProject() { return project; }
}
