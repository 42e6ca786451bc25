// Stand-in for com.atlassian.jira.util.velocity.VelocityRequestContextFactory: only what this plug-in calls.
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContextFactory {
    VelocityRequestContext getJiraVelocityRequestContext();
}
