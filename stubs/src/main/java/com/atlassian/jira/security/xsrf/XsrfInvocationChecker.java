// Stand-in for com.atlassian.jira.security.xsrf.XsrfInvocationChecker: only what this plug-in calls.
package com.atlassian.jira.security.xsrf;

import javax.servlet.http.HttpServletRequest;

public interface XsrfInvocationChecker {
    XsrfCheckResult checkWebRequestInvocation(HttpServletRequest request);
}
