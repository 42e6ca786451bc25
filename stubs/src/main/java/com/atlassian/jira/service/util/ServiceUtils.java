// Stand-in for com.atlassian.jira.service.util.ServiceUtils: only what this plug-in calls.
package com.atlassian.jira.service.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceUtils {
    private static final Pattern ISSUE_KEY = Pattern.compile("(?<![A-Z0-9_])([A-Z][A-Z0-9_]+-\\d+)");

    /** The first issue-key-like word of the text that names an existing issue, or null. */
    public static Issue findIssueObjectInString(String text) {
        if (text == null) {
            return null;
        }
        IssueManager issueManager = ComponentAccessor.getComponent(IssueManager.class);
        Matcher m = ISSUE_KEY.matcher(text.toUpperCase());
        while (m.find()) {
            Issue issue = issueManager.getIssueObject(m.group(1));
            if (issue != null) {
                return issue;
            }
        }
        return null;
    }
}
