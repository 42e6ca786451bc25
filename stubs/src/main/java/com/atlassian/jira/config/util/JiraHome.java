// Stand-in for com.atlassian.jira.config.util.JiraHome: only what this plug-in calls.
package com.atlassian.jira.config.util;

import java.io.File;

public interface JiraHome {
    File getDataDirectory();
}
