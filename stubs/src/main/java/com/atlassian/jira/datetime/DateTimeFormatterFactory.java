// Stand-in for com.atlassian.jira.datetime.DateTimeFormatterFactory: only what this plug-in calls.
package com.atlassian.jira.datetime;

public interface DateTimeFormatterFactory {
}
