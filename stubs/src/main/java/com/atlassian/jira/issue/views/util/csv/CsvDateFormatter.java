// Stand-in for com.atlassian.jira.issue.views.util.csv.CsvDateFormatter: only what this plug-in calls.
package com.atlassian.jira.issue.views.util.csv;

public interface CsvDateFormatter {
}
