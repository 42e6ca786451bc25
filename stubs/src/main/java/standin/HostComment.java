// Stand-in for Jira's comment (MutableComment, a CommentImpl as the plug-in casts it): body, issue, author and dates.
package standin;

import com.atlassian.jira.issue.comments.CommentImpl;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;

public final class HostComment extends CommentImpl {
    final Long issueId;
    final String author;
    final Timestamp created;
    Timestamp updated;

    HostComment(Long id, Long issueId, String author, String body, Timestamp created) {
        super(id, body);
        this.issueId = issueId;
        this.author = author;
        this.created = created;
        this.updated = created;
    }

    HostComment copy() {
        HostComment c = new HostComment(getId(), issueId, author, getBody(), created);
        c.updated = updated;
        return c;
    }

    public Long getIssueId() { return issueId; }

    public ApplicationUser getAuthorApplicationUser() { return HostUser.byName(author); }

    public Timestamp getCreated() { return created; }

    public Timestamp getUpdated() { return updated; }
}
