package com.welsarix.jeditor.listeners;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.link.Direction;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.welsarix.jeditor.factories.SettingsCache;
import com.welsarix.jeditor.settings.PropertyProviders.PropertyService;
import com.welsarix.jeditor.utils.SettingsUtils;
import com.welsarix.jeditor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.ofbiz.core.entity.GenericEntityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps links of the configured AUTOLINK_TYPE in step with the issue keys mentioned in the issue's
 * own text. When keys appear they get links, and when they disappear they lose them.
 */
class IssueLinkerHandler extends BaseHandler {

    private final IssueLinkService issueLinkService;

    private final IssueManager issueManager;

    private static final Logger log = LoggerFactory.getLogger(IssueLinkerHandler.class);

    IssueLinkerHandler(CustomFieldManager customFieldManager,
                       PropertyService propertyService,
                       IssueService issueService,
                       CommentManager commentManager,
                       IssueManager issueManager,
                       IssueLinkService issueLinkService,
                       AttachmentManager attachmentManager,
                       SettingsCache settingsCache) {
        super(customFieldManager, propertyService, issueService, commentManager, attachmentManager, settingsCache);
        this.issueLinkService = issueLinkService;
        this.issueManager = issueManager;
    }

    void performIssueLinking(IssueEvent event) {
        // The raw setting is compared as a string here. Later steps parse it to a number and fall
        // back to UNSET.
        String cachedAutolinkType = settingsCache.getCachedConfigByType("AUTOLINK_TYPE");
        if (cachedAutolinkType.equals(String.valueOf(SettingsUtils.Autolink.UNSET))) {
            return;
        }
        Long eventTypeId = event.getEventTypeId();
        // A created issue has no old values, so it only gets links and nothing is unlinked.
        if (eventTypeId.equals(EventType.ISSUE_CREATED_ID)) {
            linkCreatedFields(event);
        } else if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)
                || eventTypeId >= 10000L) {
            relinkChangedFields(event);
        } else {
            // Any other system event not listed here is ignored.
            if (eventTypeId.equals(EventType.ISSUE_COMMENTED_ID)
                    || eventTypeId.equals(EventType.ISSUE_COMMENT_EDITED_ID)
                    || eventTypeId.equals(EventType.ISSUE_COMMENT_DELETED_ID)
                    || eventTypeId.equals(EventType.ISSUE_ASSIGNED_ID)
                    || eventTypeId.equals(EventType.ISSUE_RESOLVED_ID)
                    || eventTypeId.equals(EventType.ISSUE_REOPENED_ID)
                    || eventTypeId.equals(EventType.ISSUE_CLOSED_ID)) {
                relinkChangedFields(event);
            } else if (eventTypeId.equals(EventType.ISSUE_GENERICEVENT_ID)) {
                relinkChangedFields(event);
            }
        }
    }

    /**
     * Diffs the keys in the old and new field values. For example, old "A-1 B-2" and new "B-2 C-3"
     * give added [C-3] and orphaned. A key repeated in the new text is added once per
     * repeat.
     */
    private void relinkChangedFields(IssueEvent issueEvent) {
        Map<String, String> eventValues = getOldAndNewEventFieldsJoin(issueEvent);
        // Without both value sets no diff is possible, so nothing is linked or unlinked.
        if (eventValues == null) {
            log.error("JEDITOR: failed to collect mentioned issue keys for issue {}", issueEvent.getIssue().getKey());
            return;
        }
        List<String> newIssueKeys = findIssuesInString(eventValues.get("newValuesJoin"));
        List<String> oldIssueKeys = findIssuesInString(eventValues.get("oldValuesJoin"));
        List<String> addedIssueKeys = new ArrayList<>();
        for (String newIssueKey : newIssueKeys) {
            if (!oldIssueKeys.contains(newIssueKey)) {
                addedIssueKeys.add(newIssueKey);
            }
        }
        List<String> orphanedIssueKeys = new ArrayList<>();
        for (String oldIssueKey : oldIssueKeys) {
            if (!newIssueKeys.contains(oldIssueKey)) {
                orphanedIssueKeys.add(oldIssueKey);
            }
        }

        // The two lists never share a key, so the order of these two calls does not change the
        // result.
        linkIssues(issueEvent, addedIssueKeys);
        unlinkIssues(issueEvent, orphanedIssueKeys);
    }

    private void linkCreatedFields(IssueEvent event) {
        linkIssues(event, findIssuesInString(getCreateFieldsJoin(event)));
    }

    /**
     * Returns the existing issue keys in order of appearance, with duplicates kept. Null or empty
     * input gives an empty list that the caller may still modify.
     */
    private List<String> findIssuesInString(String s) {
        List<String> issueKeys = Lists.newArrayList();
        if (Strings.isNullOrEmpty(s)) return issueKeys;

        // Only uppercase project keys match. A key directly preceded by letters, or by letters and
        // a hyphen, is rejected, so "xAB-1" and "FOO-AB-1" give nothing.
        final Pattern issueKeyPattern = Pattern.compile("((?<!([A-Za-z]{1,10})-?)[A-Z]+-\\d+)");
        final Matcher issueKeyMatcher = issueKeyPattern.matcher(s);
        while (issueKeyMatcher.find()) {
            String key = issueKeyMatcher.group();
            try {
                if (issueManager.isExistingIssueKey(key)) {
                    // Runs after the existence check. For example, "ABC-007" is kept as "ABC-7".
                    if (key.contains("-0")) {
                        key = key.replaceFirst("-0+", "-");
                    }
                    issueKeys.add(key);
                }
            } catch (GenericEntityException exception) {
                // A key whose lookup fails is skipped, and the rest are still processed.
                log.warn("JEDITOR: failed to check if the following issue key exists: " + key);
            }
        }
        return issueKeys;
    }

    /**
     * Changes the caller's list, so it must be mutable. Keys for which getIssueLink returns a link
     * (current issue id first, mentioned issue id second) are removed before validation.
     */
    private void linkIssues(IssueEvent event, List<String> issueKeysToLink) {
        if (issueKeysToLink.isEmpty()) return;
        Issue currentIssue = event.getIssue();

        // A missing or non-numeric setting parses to UNSET, and then nothing is linked.
        Long autolinkType = NumberUtils.toLong(settingsCache.getCachedConfigByType("AUTOLINK_TYPE"),
                SettingsUtils.Autolink.UNSET.longValue());

        if (autolinkType.equals(SettingsUtils.Autolink.UNSET)) {
            return;
        }
        ApplicationUser user = actingUser(event);
        ListIterator<String> issueKeyIterator = issueKeysToLink.listIterator();
        while (issueKeyIterator.hasNext()) {
            String issueKey = issueKeyIterator.next();
            Issue issue = issueManager.getIssueByCurrentKey(issueKey);
            if (issueLinkService.getIssueLink(currentIssue.getId(), issue.getId(), autolinkType) != null) {
                issueKeyIterator.remove();
            }
        }
        // New links go outward from the current issue and are made as the acting user. If
        // validation fails, no link from this batch is added.
        IssueLinkService.AddIssueLinkValidationResult valResult = issueLinkService.
                validateAddIssueLinks(user, currentIssue, autolinkType, Direction.OUT, issueKeysToLink, false);
        if (valResult.isValid()) {
            issueLinkService.addIssueLinks(user, valResult);
        } else {
            String fromKey = currentIssue.getKey();
            String toKeys = String.join(", ", issueKeysToLink);
            String username = user.getUsername();
            log.warn("JEDITOR: failed to link issue " + fromKey + " to [" + toKeys + "] on behalf of " + username);
        }
    }

    /** The logged-in user; while no one is logged in (an incoming mail's event), the event's user. */
    private static ApplicationUser actingUser(IssueEvent event) {
        ApplicationUser user = SystemUtils.currentUser();
        return user != null ? user : event.getUser();
    }

    /**
     * A key that left the changed fields still keeps its link while it is mentioned in any field
     * or comment of the issue.
     */
    private void unlinkIssues(IssueEvent issueEvent, List<String> issuesToUnlink) {
        if (issuesToUnlink.isEmpty()) return;
        Long autolinkType = NumberUtils.toLong(settingsCache.getCachedConfigByType("AUTOLINK_TYPE"),
                SettingsUtils.Autolink.UNSET.longValue());

        if (autolinkType.equals(SettingsUtils.Autolink.UNSET)) {
            return;
        }
        // Both mention lists are built once, before the loop.
        List<String> issueKeysMentionedInFields = findIssuesInString(getCreateFieldsJoin(issueEvent));
        List<String> issueKeysMentionedInComments = findIssuesInString(getCommentsJoin(issueEvent));
        for (String issueKey : issuesToUnlink) {
            if (!issueKeysMentionedInFields.contains(issueKey) && !issueKeysMentionedInComments.contains(issueKey)) {
                Long targetIssueId = issueManager.getIssueObject(issueKey).getId();
                Long sourceIssueId = issueEvent.getIssue().getId();
                // Only a link of the autolink type from the current issue to the target is
                // deleted. Each deletion is validated on its own, and a failure does not stop the
                // rest.
                IssueLink issueLink = issueLinkService.getIssueLink(sourceIssueId, targetIssueId, autolinkType);
                if (issueLink != null) {
                    ApplicationUser user = actingUser(issueEvent);
                    IssueLinkService.DeleteIssueLinkValidationResult deleteValResult =
                            issueLinkService.validateDelete(user, issueEvent.getIssue(), issueLink);
                    if (deleteValResult.isValid()) {
                        issueLinkService.delete(deleteValResult);
                    } else {
                        log.warn("JEDITOR: failed to delete link " + issueKey + " from issue "
                                + issueEvent.getIssue().getKey());
                    }
                }
            }
        }
    }

}
