// Stand-in for Jira's project-created event (an AbstractProjectEvent): the stand-in host fires it when a project is created.
package com.atlassian.jira.event.project;

import com.atlassian.jira.event.AbstractProjectEvent;

public class ProjectCreatedEvent extends AbstractProjectEvent {
}
