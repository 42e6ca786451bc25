// Stand-in for Jira's issue type (IssueType) from the seed data.
package standin;

import com.atlassian.jira.issue.issuetype.IssueType;

public final class HostIssueType implements IssueType {
    private final String id, name;

    public HostIssueType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() { return id; }

    @Override
    public String getName() { return name; }
}
