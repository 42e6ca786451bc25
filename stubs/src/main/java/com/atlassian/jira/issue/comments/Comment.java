// Stand-in for com.atlassian.jira.issue.comments.Comment: only what this plug-in calls.
package com.atlassian.jira.issue.comments;

public interface Comment {
    Long getId();
    String getBody();
}
