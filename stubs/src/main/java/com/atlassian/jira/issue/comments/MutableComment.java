// Stand-in for com.atlassian.jira.issue.comments.MutableComment: only what this plug-in calls.
package com.atlassian.jira.issue.comments;

public interface MutableComment extends Comment {
    void setBody(String body);
}
