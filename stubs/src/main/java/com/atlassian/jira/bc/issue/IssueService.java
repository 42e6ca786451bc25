// Stand-in for com.atlassian.jira.bc.issue.IssueService: only what this plug-in calls.
package com.atlassian.jira.bc.issue;

import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

public interface IssueService {
    IssueResult getIssue(ApplicationUser user, String key);

    IssueInputParameters newIssueInputParameters();

    UpdateValidationResult validateUpdate(ApplicationUser user, Long issueId, IssueInputParameters issueInputParameters);

    IssueResult update(ApplicationUser user, UpdateValidationResult result, EventDispatchOption eventDispatchOption, boolean sendMail);

    class IssueResult extends ServiceResultImpl {
        private final Issue issue;

        public IssueResult(ErrorCollection errorCollection, Issue issue) {
            super(errorCollection);
            this.issue = issue;
        }

        public Issue getIssue() { return issue; }
    }

    class UpdateValidationResult extends ServiceResultImpl {
        public UpdateValidationResult(ErrorCollection errorCollection) { super(errorCollection); }
    }
}
