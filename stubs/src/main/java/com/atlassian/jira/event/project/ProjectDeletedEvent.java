// Stand-in for Jira's project-deleted event (an AbstractProjectEvent): the stand-in host fires it when a project is deleted.
package com.atlassian.jira.event.project;

import com.atlassian.jira.event.AbstractProjectEvent;

public class ProjectDeletedEvent extends AbstractProjectEvent {
}
