// Stand-in for com.atlassian.jira.bc.issue.link.IssueLinkService: only what this plug-in calls.
package com.atlassian.jira.bc.issue.link;

import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.Direction;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import java.util.Collection;

public interface IssueLinkService {
    Collection<IssueLinkType> getIssueLinkTypes();

    IssueLink getIssueLink(Long sourceId, Long destinationId, Long linkTypeId);

    AddIssueLinkValidationResult validateAddIssueLinks(ApplicationUser user, Issue issue, Long linkTypeId, Direction direction,
            Collection<String> linkKeys, boolean excludeSystemLinks);

    void addIssueLinks(ApplicationUser user, AddIssueLinkValidationResult result);

    DeleteIssueLinkValidationResult validateDelete(ApplicationUser user, Issue issue, IssueLink issueLink);

    void delete(DeleteIssueLinkValidationResult result);

    class AddIssueLinkValidationResult extends ServiceResultImpl {
        public AddIssueLinkValidationResult(ErrorCollection errorCollection) { super(errorCollection); }
    }

    class DeleteIssueLinkValidationResult extends ServiceResultImpl {
        public DeleteIssueLinkValidationResult(ErrorCollection errorCollection) { super(errorCollection); }
    }
}
