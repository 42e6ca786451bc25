// Stand-in for com.atlassian.jira.util.velocity.RequestContextParameterHolder: only what this plug-in calls.
package com.atlassian.jira.util.velocity;

import java.util.Map;

public interface RequestContextParameterHolder {
    Map<String, String[]> getParameterMap();

    String getServletPath();

    String getRequestURL();
}
