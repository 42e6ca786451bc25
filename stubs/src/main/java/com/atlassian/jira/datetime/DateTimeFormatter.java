// Stand-in for com.atlassian.jira.datetime.DateTimeFormatter: only what this plug-in calls.
package com.atlassian.jira.datetime;

import java.util.Date;

public interface DateTimeFormatter {
    DateTimeFormatter forLoggedInUser();

    String format(Date date);
}
