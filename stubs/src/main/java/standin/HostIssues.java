// Stand-in for Jira's IssueManager, IssueService, IssueFactory, IssueUpdater, ChangeHistoryManager and CommentManager over the host's issues.
package standin;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.comments.MutableComment;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.util.IssueUpdateBean;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import org.apache.lucene.document.Document;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class HostIssues implements IssueManager, IssueService, IssueFactory, IssueUpdater, ChangeHistoryManager, CommentManager {
    @Override
    public MutableIssue getIssueObject(Long id) { return HostJira.copy(id); }

    @Override
    public MutableIssue getIssueObject(String key) {
        HostIssue issue = HostJira.stored(key);
        return issue == null ? null : issue.copy();
    }

    @Override
    public Issue getIssueByCurrentKey(String key) { return getIssueObject(key); }

    @Override
    public boolean isExistingIssueKey(String key) { return HostJira.stored(key) != null; }

    @Override
    public Issue updateIssue(ApplicationUser user, MutableIssue issue, EventDispatchOption dispatchOption, boolean sendMail) {
        // The sendMail flag is ignored here, so no mail follows from it; in Jira it decides
        // whether users are sent notification mail about the update.
        return HostJira.update(user, issue, dispatchOption);
    }

    @Override
    public IssueResult getIssue(ApplicationUser user, String key) {
        ErrorCollection errors = new ErrorCollection();
        MutableIssue issue = getIssueObject(key);
        if (issue == null) {
            errors.addErrorMessage("The issue no longer exists.");
        } else if (!HostJira.member(user, issue.getProjectObject())) {
            errors.addErrorMessage("You do not have the permission to see the specified issue.");
            issue = null;
        }
        return new IssueResult(errors, issue);
    }

    @Override
    public IssueInputParameters newIssueInputParameters() { return new Inputs(); }

    // The host applies the given values only: a field left out keeps its value.
    @Override
    public UpdateValidationResult validateUpdate(ApplicationUser user, Long issueId, IssueInputParameters parameters) {
        ErrorCollection errors = new ErrorCollection();
        HostIssue issue = HostJira.copy(issueId);
        if (issue == null) {
            errors.addErrorMessage("The issue no longer exists.");
        } else if (!HostJira.member(user, issue.getProjectObject())) {
            errors.addErrorMessage("You do not have permission to edit issues in this project.");
        } else {
            ((Inputs) parameters).values.forEach((field, value) -> {
                HostCustomField custom = HostJira.customFields.get(field);
                if (custom == null ? !List.of("summary", "description", "environment").contains(field) : !custom.appliesTo(issue.projectId)) {
                    errors.addError(field, "The field " + field + " does not exist or does not apply to this issue.");
                } else {
                    HostJira.set(issue, field, value);
                }
            });
        }
        return new Update(errors, errors.hasAnyErrors() ? null : issue);
    }

    @Override
    public IssueResult update(ApplicationUser user, UpdateValidationResult result, EventDispatchOption eventDispatchOption, boolean sendMail) {
        if (!result.isValid()) return new IssueResult(result.getErrorCollection(), null);
        // The sendMail flag is ignored here as well; in Jira it decides whether notification mail
        // goes out for the update.
        return new IssueResult(new ErrorCollection(), HostJira.update(user, ((Update) result).issue, eventDispatchOption));
    }

    @Override
    public MutableIssue getIssue() { return new HostIssue(); }

    // An index document names its issue by the "issue_id" field (else "key").
    @Override
    public Issue getIssue(Document document) {
        String id = document.get("issue_id");
        return id != null ? getIssueObject(Long.valueOf(id)) : getIssueObject(document.get("key"));
    }

    /**
     * Records the bean's change items (plus, when asked, those between the original and the changed issue, which is then
     * stored) as one change group and fires the bean's event with it as the change log.
     */
    @Override
    public void doUpdate(IssueUpdateBean bean, boolean generateChangeItems) {
        List<ChangeItemBean> items = new ArrayList<>();
        if (bean.getChangeItems() != null) items.addAll(bean.getChangeItems());
        Issue changed = bean.getChangedIssue();
        if (generateChangeItems && bean.getOriginalIssue() != null) {
            List<ChangeItemBean> diff = HostJira.diff(bean.getOriginalIssue(), changed);
            if (!diff.isEmpty()) {
                HostJira.store((HostIssue) changed);
                items.addAll(diff);
            }
        }
        HostChange change = HostJira.record(changed.getId(), bean.getUser(), items);
        if (bean.isDispatchEvent()) {
            Map<String, Object> params = bean.getParams() != null ? bean.getParams() : HostJira.params();
            HostJira.publish(new IssueEvent(HostJira.copy(changed.getId()), bean.getUser(), bean.getComment(), change, params, bean.getEventTypeId()));
        }
    }

    @Override
    public List<ChangeHistory> getChangeHistories(Issue issue) {
        return HostJira.changes.values().stream().filter(c -> c.getIssueId().equals(issue.getId())).collect(Collectors.toList());
    }

    @Override
    public List<Comment> getComments(Issue issue) {
        return HostJira.comments(issue.getId()).map(HostComment::copy).collect(Collectors.toList());
    }

    @Override
    public MutableComment getMutableComment(Long commentId) {
        HostComment comment = commentId == null ? null : HostJira.comments.get(commentId);
        return comment == null ? null : comment.copy();
    }

    // The logged-in user edits the comment.
    @Override
    public void update(MutableComment comment, boolean dispatchEvent) {
        JiraAuthenticationContext context = Services.get(JiraAuthenticationContext.class);
        HostJira.updateComment(comment, context == null ? null : context.getLoggedInUser(), dispatchEvent);
    }

    static final class Inputs implements IssueInputParameters {
        final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public void setDescription(String description) { values.put("description", description); }

        @Override
        public void setEnvironment(String environment) { values.put("environment", environment); }

        @Override
        public void addCustomFieldValue(String customFieldId, String value) { values.put(customFieldId, value); }

        // The host always keeps the fields left out, and has no screens to check.
        @Override
        public void setRetainExistingValuesWhenParameterNotProvided(boolean retainExistingValues, boolean applyToCustomFields) {
        }

        @Override
        public void setSkipScreenCheck(boolean skipScreenCheck) {
        }
    }

    static final class Update extends UpdateValidationResult {
        final HostIssue issue;

        Update(ErrorCollection errors, HostIssue issue) {
            super(errors);
            this.issue = issue;
        }
    }
}
