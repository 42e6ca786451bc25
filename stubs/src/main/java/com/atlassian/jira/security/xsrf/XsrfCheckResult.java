// Stand-in for com.atlassian.jira.security.xsrf.XsrfCheckResult: only what this plug-in calls.
package com.atlassian.jira.security.xsrf;

public interface XsrfCheckResult {
    boolean isValid();
}
