// Stand-in for com.atlassian.jira.issue.comments.CommentManager: only what this plug-in calls.
package com.atlassian.jira.issue.comments;

import com.atlassian.jira.issue.Issue;
import java.util.List;

public interface CommentManager {
    List<Comment> getComments(Issue issue);
    MutableComment getMutableComment(Long commentId);
    void update(MutableComment comment, boolean dispatchEvent);
}
