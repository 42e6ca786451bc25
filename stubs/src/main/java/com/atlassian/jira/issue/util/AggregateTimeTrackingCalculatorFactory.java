// Stand-in for com.atlassian.jira.issue.util.AggregateTimeTrackingCalculatorFactory: only what this plug-in calls.
package com.atlassian.jira.issue.util;

public interface AggregateTimeTrackingCalculatorFactory {
}
