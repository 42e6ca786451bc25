/*
 * Scans HTML one character at a time and wraps issue keys such as ABC-12 in links to the issue's
 * browse page, striking through resolved issues. Text inside tags, existing anchors and pre blocks
 * is copied unchanged. Attachment file names after '!' or '[^' are also copied unchanged, so their
 * letters are never read as keys. A key's project part must be found by binary search in the given
 * project key list, and the issue is fetched through Jira's IssueService as the given user.
 */
package com.welsarix.jeditor.renderer;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructs the issue-anchors for the parsed issue-key's.
 */

public class IssueKeyRenderer {

    private static final Logger log = LoggerFactory.getLogger(IssueKeyRenderer.class);

    /**
     * html must be non-null. When projectKeys is null or empty, no '-' is ever accepted, so
     * uppercase runs are copied as plain text and nothing is linked.
     */
    public static String renderIssueKeys(String html, List<Attachment> attachments, String baseUrl,
      ArrayList<String> projectKeys, ApplicationUser applicationUser) {
        StringBuilder result = new StringBuilder();
        StringBuilder keyPart = new StringBuilder();
        StringBuilder numberPart = new StringBuilder();
        StringBuilder issueKey = new StringBuilder();
        // At most one of these modes is active at a time; each copies characters verbatim until
        // its own closing marker.
        boolean traverseTag = false;
        boolean traverseLink = false;
        boolean traversePre = false;
        int n = html.length();
        for (int i = 0; i < n; ++i) {
            char ch = html.charAt(i);
            if (traverseTag) {
                result.append(ch);
                if (ch == '>') {
                    traverseTag = false;
                }
            } else if (traverseLink) {
                result.append(ch);
                // Only the exact closer </a> ends link mode. The i + 3 bound keeps the lookahead
                // inside the input, and the three skipped characters are appended here because the
                // loop jumps past them.
                if (ch == '<' && i + 3 < n) {
                    if (html.charAt(i + 1) == '/' && Character.toLowerCase(html.charAt(i + 2)) == 'a' && html.charAt(i + 3) == '>') {
                        traverseLink = false;
                        result.append("/a>");
                        i += 3;
                    }
                }
            } else if (traversePre) {
                result.append(ch);
                // Same as link mode but for </pre>, with five characters checked and skipped.
                if (ch == '<' && i + 5 < n) {
                    if (html.charAt(i + 1) == '/' && Character.toLowerCase(html.charAt(i + 2)) == 'p'
                            && Character.toLowerCase(html.charAt(i + 3)) == 'r' && Character.toLowerCase(html.charAt(i + 4)) == 'e'
                            && html.charAt(i + 5) == '>') {
                        traversePre = false;
                        result.append("/pre>");
                        i += 5;
                    }
                }
            } else if (ch == '<') {
                result.append(ch);
                // The tag name must be followed by a character below 'A', such as a space, '>' or
                // '/'. For example, '<a href' enters link mode, while '<abbr' or '<preview' fall
                // into plain tag mode, which ends at the first '>'.
                if (i + 2 < n && Character.toLowerCase(html.charAt(i + 1)) == 'a' && (html.charAt(i + 2)) < 'A') {
                    traverseLink = true;
                } else if (i + 4 < n && Character.toLowerCase(html.charAt(i + 1)) == 'p'
                        && Character.toLowerCase(html.charAt(i + 2)) == 'r' && Character.toLowerCase(html.charAt(i + 3)) == 'e'
                        && (html.charAt(i + 4)) < 'A') {
                    traversePre = true;
                } else {
                    traverseTag = true;
                }
            } else if (ch == '!') {
                result.append(ch);
                // A '!' followed by a non-space starts an image reference. Each attachment whose
                // file name appears right after it is copied and skipped. StringUtils.substring
                // clamps an end past the input, so a name running off the end simply fails to
                // match.
                if (i + 1 < n && !Character.isWhitespace(html.charAt(i + 1))) {
                    for (Attachment attachment : attachments) {
                        if (StringUtils.substring(html, i + 1, i + 1 + attachment.getFilename().length())
                            .equals(attachment.getFilename())) {
                            i += attachment.getFilename().length();
                            result.append(attachment.getFilename());
                        }
                    }
                }
            } else if (ch == '[') {
                result.append(ch);
                // '[^' marks an attachment link; the caret and any matching file name are copied
                // and skipped the same way.
                if (i + 1 < n && html.charAt(i + 1) == '^') {
                    for (Attachment attachment : attachments) {
                        if (StringUtils.substring(html, i + 2, i + 2 + attachment.getFilename().length())
                            .equals(attachment.getFilename())) {
                            i += 1 + attachment.getFilename().length();
                            result.append('^');
                            result.append(attachment.getFilename());
                        }
                    }
                }
            } else {
                // Only an uppercase letter starts a candidate key, and the character before it is
                // not checked, so in 'xABC-1' the 'x' is copied and ABC-1 is still scanned. The
                // key part takes up to 13 characters from A-Z, digits and '_'.
                if (ch >= 'A' && ch <= 'Z') {
                    keyPart.setLength(0);
                    numberPart.setLength(0);
                    boolean isNumberPart = false;
                    keyPart.append(ch);
                    // j runs to one past the last character, so the '\0' sentinel always reaches
                    // the final branch and flushes the buffered text.
                    for (int j = 1; j <= n - i; ++j) {
                        char keyChar = i + j < n ? html.charAt(i + j) : '\0';
                        // Once the key part holds 13 characters, any further letter, digit or '_'
                        // falls to the final branch and ends the scan.
                        if (!isNumberPart && keyChar >= 'A' && keyChar <= 'Z' && keyPart.length() < 13) {
                            keyPart.append(keyChar);
                        } else if (!isNumberPart && keyChar >= '0' && keyChar <= '9' && keyPart.length() < 13) {
                            keyPart.append(keyChar);
                        } else if (!isNumberPart && keyChar == '_' && keyPart.length() < 13) {
                            keyPart.append(keyChar);
                        } else if (!isNumberPart && keyChar == '-' && keyPart.length() > 1 && projectKeys != null && !projectKeys.isEmpty()
                          && Collections.binarySearch(projectKeys, keyPart.toString(), String::compareTo) > -1) {
                            isNumberPart = true;
                        } else if (isNumberPart && keyChar >= '0' && keyChar <= '9') {
                            numberPart.append(keyChar);
                        } else {
                            // Any other character or the end of the input ends the scan. If no '-' was
                            // accepted, the key part is copied back as plain text.
                            if (!isNumberPart) {
                                result.append(keyPart);
                            } else if (numberPart.length() >= 1 && numberPart.length() <= 7) {
                                issueKey.setLength(0);
                                issueKey.append(keyPart).append('-').append(numberPart);

                                log.debug("JEditor Renderer: found an issue key " + issueKey);

                                try {
                                    IssueService issueService = ComponentAccessor.getIssueService();
                                    IssueService.IssueResult issueResult = issueService.getIssue(applicationUser, issueKey.toString());

                                    // An invalid result leaves the key as plain text.
                                    if (issueResult.isValid()) {
                                        Issue issue = issueResult.getIssue();
                                        // A non-null resolution marks the issue as resolved, so
                                        // the link text is wrapped in del tags.
                                        if (issue.getResolution() != null) {
                                            issueKey.insert(0, "<del>").append("</del>");
                                        }
                                        log.debug("JEditor Renderer: rendering " + issueKey + " as a link");
                                        // The summary is HTML-escaped because it goes into an
                                        // attribute. The href and data-issue-key use the key
                                        // returned by the issue, not the scanned text.
                                        result.append("<a class=\"issue-link\"").append(" title=\"").append(StringEscapeUtils.escapeHtml4(issue.getSummary())).append("\"")
                                                .append(" href=\"").append(baseUrl).append("/browse/").append(issue.getKey())
                                                .append("\"").append(" data-issue-key=\"").append(issue.getKey()).append("\"").append(">")
                                                .append(issueKey).append("</a>");
                                    } else {
                                        log.debug("JEditor Renderer: issue manager returns no issue for the issue key " + issueKey);
                                        result.append(keyPart).append('-').append(numberPart);
                                    }
                                } catch (DataAccessException exception) {
                                    log.debug("JEditor Renderer: failed to retrieve an issue object by the issue key " + issueKey,
                                      exception);
                                    result.append(keyPart).append('-').append(numberPart);
                                }
                            } else {
                                result.append(keyPart).append('-').append(numberPart);
                            }
                            // Resumes at the character that ended the scan, so the outer loop
                            // still handles it. For 'ABC-12 x' starting at i = 0, the space at
                            // index 6 ends the scan with j = 6, i becomes 5, and ++i lands on the
                            // space.
                            i = i + j - 1;
                            break;
                        }
                    }
                } else {
                    result.append(ch);
                }
            }
        }
        return result.toString();
    }

}
