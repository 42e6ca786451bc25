// Stand-in for Jira's comment (MutableComment, a CommentImpl as the plug-in casts it): body, issue and author.
package standin;

import com.atlassian.jira.issue.comments.CommentImpl;
import com.atlassian.jira.user.ApplicationUser;

public final class HostComment extends CommentImpl {
    final Long issueId;
    final String author;

    HostComment(Long id, Long issueId, String author, String body) {
        super(id, body);
        this.issueId = issueId;
        this.author = author;
    }

    HostComment copy() {
        return new HostComment(getId(), issueId, author, getBody());
    }

    public ApplicationUser getAuthorApplicationUser() { return HostUser.byName(author); }
}
