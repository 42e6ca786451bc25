// Stand-in for com.atlassian.jira.security.xsrf.RequiresXsrfCheck: only what this plug-in calls.
package com.atlassian.jira.security.xsrf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresXsrfCheck {
}
