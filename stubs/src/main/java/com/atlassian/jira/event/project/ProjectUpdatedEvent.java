// Stand-in for Jira's project-updated event (an AbstractProjectEvent): the stand-in host fires it when a project is renamed.
package com.atlassian.jira.event.project;

import com.atlassian.jira.event.AbstractProjectEvent;

public class ProjectUpdatedEvent extends AbstractProjectEvent {
}
