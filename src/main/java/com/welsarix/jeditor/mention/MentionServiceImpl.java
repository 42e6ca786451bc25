/*
 * Turns mentions in comments, issue descriptions and text custom fields into published mention
 * events, one event for each text that mentions someone new. Each public entry point first rejects
 * anonymous users and users without the user picker global permission. Mentioned names then become
 * users through getMentionedUsers, which keeps only existing users who can browse the issue's
 * project. On edits, users already mentioned in the previous text are subtracted, so only newly
 * added mentions produce an event. Events go out through the injected EventPublisher, and nothing
 * is returned to the caller.
 */
package com.welsarix.jeditor.mention;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.Users;
import com.atlassian.jira.util.dbc.Assertions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MentionServiceImpl implements MentionService
{
    private final MentionFinder finder;

    /**
     * Looked up statically when the service is constructed, not injected like the other
     * collaborators.
     */
    private final UserManager userManager = ComponentAccessor.getUserManager();

    private final GlobalPermissionManager globalPermissionManager;

    private final PermissionManager permissionManager;

    private final EventPublisher eventPublisher;

    private final ChangeHistoryManager changeHistoryManager;

    private final CustomFieldManager customFieldManager;

    public MentionServiceImpl(MentionFinder finder, PermissionManager permissionManager, GlobalPermissionManager globalPermissionManager, EventPublisher eventPublisher, ChangeHistoryManager changeHistoryManager, CustomFieldManager customFieldManager)
    {
        this.permissionManager = permissionManager;
        this.globalPermissionManager = globalPermissionManager;
        this.eventPublisher = eventPublisher;
        this.changeHistoryManager = changeHistoryManager;
        this.customFieldManager = customFieldManager;
        // The finder is the only constructor argument checked for null, and every mention lookup
        // in this class goes through it.
        this.finder = Assertions.notNull("finder", finder);
    }

    @Override
    public void sendCommentMentions(final ApplicationUser remoteUser, final Set<NotificationRecipient> currentRecipients, Issue issue, Comment comment, Comment originalComment)
    {
        // A missing comment, or a user who may not mention, ends the call before any user lookup
        // or event.
        if (comment == null || isUserUnableToMention(remoteUser))
        {
            return;
        }

        final String mentionText = comment.getBody();
        Set<ApplicationUser> mentionedUsers = getMentionedUsers(mentionText, issue);

        // When an existing comment is edited, users already mentioned in its old body are removed.
        // For example, an old body naming users A and B and a new body naming B and C notifies
        // only C.
        if(originalComment != null){
            Set<ApplicationUser> originalMentionedUsers = getMentionedUsers(originalComment.getBody(), issue);
            mentionedUsers.removeAll(originalMentionedUsers);
        }

        // No event is published when nobody new is mentioned.
        if (!mentionedUsers.isEmpty())
        {
            eventPublisher.publish(new JEditorMentionIssueCommentEvent(issue, remoteUser, mentionedUsers, mentionText, "comment", currentRecipients, comment));
        }
    }

    @Override
    public void sendIssueEditMentions(final ApplicationUser remoteUser, final Set<NotificationRecipient> currentRecipients, Issue issue, Comment comment)
    {
        if (isUserUnableToMention(remoteUser))
        {
            return;
        }

        // Only the last entry of the history list returned for the issue is inspected, and each of
        // its change items is checked in turn.
        List<ChangeHistory> allChangeHistories = changeHistoryManager.getChangeHistories(issue);
        if(!allChangeHistories.isEmpty()){
            ChangeHistory lastChange = Iterables.getLast(allChangeHistories);
            List<ChangeItemBean> changeItemBeans = lastChange.getChangeItemBeans();
            for (ChangeItemBean changeItemBean : changeItemBeans) {
                // For a description change, mentions in the current description are compared with
                // the item's old string. With MentionFinderImpl a null old string yields no names,
                // so every mention in the description then counts as new.
                if(changeItemBean.getField().equals("description")){
                    String mentionText = issue.getDescription();
                    Set<ApplicationUser> mentionedUsers = getMentionedUsers(mentionText, issue);
                    Set<ApplicationUser> lastMentionedUsers = getMentionedUsers(changeItemBean.getFromString(), issue);
                    mentionedUsers.removeAll(lastMentionedUsers);
                    if (!mentionedUsers.isEmpty())
                    {
                        eventPublisher.publish(new JEditorMentionIssueEvent(issue, remoteUser, mentionedUsers, mentionText, "description", currentRecipients));
                    }
                }else if(changeItemBean.getFieldType().equals("custom")){
                    String fromString = changeItemBean.getFromString();
                    String toString = changeItemBean.getToString();
                    Set<ApplicationUser> mentionedUsers = new LinkedHashSet<>();
                    if(!Strings.isNullOrEmpty(toString)){
                        mentionedUsers = getMentionedUsers(toString, issue);
                    }
                    if(!Strings.isNullOrEmpty(fromString)){
                        Set<ApplicationUser> lastMentionedUsers = getMentionedUsers(fromString, issue);
                        mentionedUsers.removeAll(lastMentionedUsers);
                    }
                    if (!mentionedUsers.isEmpty())
                    {
                        // The event is labelled with the change item's field name rather than a
                        // fixed source name.
                        eventPublisher.publish(new JEditorMentionIssueEvent(issue, remoteUser, mentionedUsers, toString, changeItemBean.getField(), currentRecipients));
                    }
                }
            }
        }
        // A comment added during the edit has no earlier body, so all of its mentions are sent.
        if (comment != null)
        {
            sendCommentMentions(remoteUser, currentRecipients, issue, comment, null);
        }
    }

    /**
     * Called only from sendIssueCreateMentions, so there is no earlier value to subtract.
     * Publishes one event for each text area field that mentions someone, labelled with the field
     * id.
     */
    private void sendCustomFieldsMention(ApplicationUser remoteUser, final Set<NotificationRecipient> currentRecipients, Issue issue)
    {
        List<CustomField> cfs = customFieldManager.getCustomFieldObjects(issue);
        for (CustomField cf : cfs)
        {
            // Only custom fields whose type is a TextAreaCFType, including subclasses, are
            // scanned. The value's toString is the text searched, and fields with no value are
            // skipped.
            if (cf.getCustomFieldType() instanceof TextAreaCFType)
            {
                final Object cfVal = issue.getCustomFieldValue(cf);
                if (cfVal != null)
                {
                    String mentionText = cfVal.toString();
                    Set<ApplicationUser> mentionedUsers = getMentionedUsers(mentionText, issue);
    
                    if (!mentionedUsers.isEmpty())
                    {
                        eventPublisher.publish(new JEditorMentionIssueEvent(issue, remoteUser, mentionedUsers, mentionText, cf.getId(), currentRecipients));
                    }
                }
            }
        }
    }

    @Override
    public void sendIssueCreateMentions(final ApplicationUser remoteUser, final Set<NotificationRecipient> currentRecipients, Issue issue)
    {
        if (isUserUnableToMention(remoteUser))
        {
            return;
        }

        // The description gets its own event, published before any custom field events.
        String mentionText = issue.getDescription();

        Set<ApplicationUser> mentionedUsers = getMentionedUsers(mentionText, issue);

        if (!mentionedUsers.isEmpty())
        {
            eventPublisher.publish(new JEditorMentionIssueEvent(issue, remoteUser, mentionedUsers, mentionText, "description", currentRecipients));
        }

        sendCustomFieldsMention(remoteUser, currentRecipients, issue);
    }

    @Override
    public boolean isUserUnableToMention(final ApplicationUser remoteUser)
    {
        // Because of the short-circuit, the global permission check runs only for a non-anonymous
        // user.
        return Users.isAnonymous(remoteUser) || !globalPermissionManager.hasPermission(GlobalPermissionKey.USER_PICKER, remoteUser);
    }

    private Set<ApplicationUser> getMentionedUsers(String mentionText, Issue issue)
    {
        // A LinkedHashSet drops a name mentioned twice and keeps first-mention order. Callers call
        // removeAll on the result, so each call must return a new mutable set.
        Set<ApplicationUser> mentionedUsers = new LinkedHashSet<>();

        for (final String username : finder.getMentionedUserNames(mentionText))
        {
            ApplicationUser user = userManager.getUserByName(username);
            // Unknown user names, and users without Browse Projects on this issue, are skipped and
            // never receive an event.
            if (user != null && permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user))
            {
                mentionedUsers.add(user);
            }

        }

        return mentionedUsers;
    }
}
