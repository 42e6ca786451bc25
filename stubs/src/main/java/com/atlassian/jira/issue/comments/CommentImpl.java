// Stand-in for com.atlassian.jira.issue.comments.CommentImpl: only what this plug-in calls.
package com.atlassian.jira.issue.comments;

public class CommentImpl implements MutableComment {
    private final Long id;
    private String body;

    public CommentImpl(Long id, String body) {
        this.id = id;
        this.body = body;
    }

    public Long getId() { return id; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
}
