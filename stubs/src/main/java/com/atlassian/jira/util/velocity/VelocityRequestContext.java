// Stand-in for com.atlassian.jira.util.velocity.VelocityRequestContext: only what this plug-in calls.
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContext {
    String getBaseUrl();

    String getCanonicalBaseUrl();

    String getRequestParameter(String name);

    RequestContextParameterHolder getRequestParameters();
}
