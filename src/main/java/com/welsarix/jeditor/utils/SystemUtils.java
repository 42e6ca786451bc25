/*
 * Static helpers shared by the editor plugin. Two case-insensitive keyword tries are built once at
 * class load; they detect HTML or the code, noformat and html wiki macros in text. Jira components
 * are read through ComponentAccessor to list projects, categories and multi-line text fields, and
 * to save issue changes through IssueService without firing events. The rest are string helpers:
 * truncation, stripping angle brackets, unescaping basic HTML entities, turning flag emoticon
 * markers into image tags, and building a random MD5 cache token. The only mutable state is the
 * lazily cached Jira base URL.
 */
package com.welsarix.jeditor.utils;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.customfields.impl.RenderableTextCFType;
import com.atlassian.jira.issue.customfields.impl.TextAreaCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Strings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ahocorasick.trie.Trie;
import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;

public class SystemUtils {

    /**
     * Filled on the first call to getJiraBaseUrl and reused after that, so a base URL changed
     * later in Jira settings is not picked up while the class stays loaded.
     */
    private static String jiraBaseUrl = null;

    private static final Trie trieHtmlDictionary;
    private static final Trie trieWikiDictionary;

    /**
     * Most entries are closing tags or void-tag openings, so an opening tag alone such as "<p>"
     * does not mark text as HTML.
     */
    private static final String[] htmlTagsList = new String[]{
            "</table>", "</li>", "</div>", "</p>", "<br>", "<br/>",
            "<br />", "</tt>", "<img",
            "<input", "</span>", "</a>", "</b>", "</i>", "</u>", "</em>",
            "</blockquote>", "</pre>", "</cite>", "</code>", "</del>",
            "</form>", "</textarea>", "<hr>", "<hr />", "</ins>",
            "</select>", "</small>", "</strong>", "</sub>", "</sup>",
            "</h1>", "</h2>", "</h3>", "</h4>", "</h5>", "</h6>",
            "</html>", "</body>", "</head>", "<meta", "</style>", "<xhtml:"
    };

    static {
        // With ignoreCase, "</P>" and "<BR>" also match. Callers only test whether any hit exists,
        // so keeping just non-overlapping hits loses nothing.
        final Trie.TrieBuilder trieBuilder = Trie.builder().ignoreOverlaps().ignoreCase();
        for (String tag : htmlTagsList) {
            trieBuilder.addKeyword(tag);
        }
        trieHtmlDictionary = trieBuilder.build();
    }

    static {
        trieWikiDictionary = Trie.builder().ignoreOverlaps().ignoreCase().addKeywords("{code}", "{noformat}", "{html}").build();
    }

    public static boolean isHTML(String txt) {
        // True as soon as any listed fragment appears anywhere in the text, e.g. "a<br>b" is HTML
        // but "a < b" is not.
        return !trieHtmlDictionary.parseText(txt).isEmpty();
    }

    public static boolean hasCodeNoformatOrHtmlWikiTags(String txt) {
        return !trieWikiDictionary.parseText(txt).isEmpty();
    }

    /**
     * Fixed version string, also mixed into the cache-control token.
     */
    public static String getVersion() {
        return "3.25.6";
    }

    public static String getRandomString(int count) {
        return RandomStringUtils.randomAlphabetic(count);
    }

    public static String getJiraBaseUrl() {
        // A null result from the properties is not cached, so the next call reads it again.
        if (jiraBaseUrl == null)
            jiraBaseUrl = ComponentAccessor.getApplicationProperties().getString("jira.baseurl");
        return jiraBaseUrl;
    }

    /**
     * Five random letters are prefixed to the version before hashing, so each call yields a
     * different token.
     */
    public static String calculateCacheControlFlag() {
        String version = getVersion();
        String randomPart = getRandomString(5);
        return getMD5(randomPart + version);
    }

    /**
     * Hashes the bytes in the platform default charset. The digest is read as a positive
     * BigInteger, so leading zero digits are not printed and the hex can be shorter than 32
     * characters. Returns "noMD5" if the digest cannot be created.
     */
    private static String getMD5(String text) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(text.getBytes());
            return new BigInteger(1, algorithm.digest()).toString(16);
        } catch (Exception ex) {
            return "noMD5";
        }
    }

    public static ApplicationUser currentUser() {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
    }

    /**
     * Maps project key to project name, one entry per project.
     */
    public static HashMap<String, String> getAllProjects() {
        HashMap<String, String> prjs = new HashMap<String, String>();
        List<Project> projects = ComponentAccessor
                .getComponent(ProjectManager.class).getProjectObjects();
        for (Project project : projects) {
            prjs.put(project.getKey(), project.getName());
        }
        return prjs;
    }

    /**
     * Keyed by category name, so two categories with the same name leave only the last
     * description.
     */
    public static HashMap<String, String> getAllCategories() {
        HashMap<String, String> categoryMap = new HashMap<String, String>();
        Collection<ProjectCategory> categories = ComponentAccessor
                .getComponent(ProjectManager.class).getAllProjectCategories();
        for (ProjectCategory ctg : categories) {
            categoryMap.put(ctg.getName(), ctg.getDescription());
        }
        return categoryMap;
    }

    /**
     * Maps field id to display name for the built-in environment and description fields, plus
     * every custom field of the plain or renderable multi-line text type.
     */
    public static HashMap<String, String> getFields() {
        List<CustomField> customFields = ComponentAccessor
                .getComponent(CustomFieldManager.class).getCustomFieldObjects();
        HashMap<String, String> cfMap = new HashMap<String, String>();
        cfMap.put("environment", "Environment");
        cfMap.put("description", "Description");
        for (CustomField cf : customFields) {
            if (cf.getCustomFieldType() instanceof TextAreaCFType || cf.getCustomFieldType() instanceof RenderableTextCFType) {
                cfMap.put(cf.getId(), cf.getName());
            }
        }
        return cfMap;
    }

    /**
     * Null or empty gives "". Longer text is cut and "..." is appended, e.g. truncate("abcdef", 3)
     * gives "abc...", six characters.
     */
    public static String truncate(String value, int length) {
        if (Strings.isNullOrEmpty(value))
            return "";
        return value.length() > length ? value.substring(0, length) + "..." : value;
    }

    /**
     * Removes every '<' and '>', e.g. "<b>x</b>" becomes "bx/b". Null and empty input come back
     * unchanged.
     */
    public static String removeChar(String s) {
        if (!Strings.isNullOrEmpty(s)) {
            return s.replace("<", "").replace(">", "");
        } else {
            return s;
        }
    }

    /**
     * Returns true only when both validation and the update succeed. Validation errors are logged
     * at debug level and an update failure at error level.
     */
    public static boolean updateIssueWithParams(Issue issue, IssueInputParameters issueInputParameters, ApplicationUser user, Logger classLogger) {

        boolean result = false;

        // do not overwrite fields without values
        issueInputParameters.setRetainExistingValuesWhenParameterNotProvided(true, true);
        // skip screen check
        issueInputParameters.setSkipScreenCheck(true);

        IssueService issueService = ComponentAccessor.getIssueService();

        IssueService.UpdateValidationResult updateValidationResult =
                issueService.validateUpdate(user, issue.getId(), issueInputParameters);

        if (updateValidationResult.isValid()) {
            classLogger.debug("JEditor Event Listener: update validation check passed");
            // DO_NOT_DISPATCH and the false send-mail flag mean no issue event is fired and no
            // notification mail is sent.
            IssueService.IssueResult updateResult = issueService.update(user,
                    updateValidationResult, EventDispatchOption.DO_NOT_DISPATCH, false);
            if (!updateResult.isValid()) {
                classLogger.error("JEDITOR: failed to update issue with params from event listener");
            } else {
                classLogger.debug("JEditor Event Listener: update successful");
                result = true;
            }
        } else {
            Map<String, String> errors = updateValidationResult.getErrorCollection().getErrors();
            classLogger.debug("JEditor Event Listener: failed to pass issue update validation due to the following errors:");
            for (Map.Entry<String, String> error : errors.entrySet()) {
                classLogger.debug(error.getKey() + "    " + error.getValue());
            }
        }

        return result;
    }

    /**
     * Only text that starts with "(flag)" or "(flagoff)" is changed. Every occurrence of that
     * marker is then replaced with an emoticon image under the base URL, and entities are
     * unescaped. Text without a leading marker keeps its entities.
     */
    public static String replaceFlagInComment(String s) {
        String flag = "<img class='emoticon' src='" + SystemUtils.getJiraBaseUrl() + "/images/icons/emoticons/flag.png'" +
                " height='16' width='16' align='absmiddle' alt='' border='0'>";
        String flagOff = "<img class='emoticon' src='" + SystemUtils.getJiraBaseUrl() + "/images/icons/emoticons/flag_grey.png'" +
                " height='16' width='16' align='absmiddle' alt='' border='0'>";
        if (s.startsWith("(flag)")) {
            return SystemUtils.replaceTags(s.replace("(flag)", flag));
        } else if (s.startsWith("(flagoff)")) {
            return SystemUtils.replaceTags(s.replace("(flagoff)", flagOff));
        }
        return s;
    }

    /**
     * Removes ESC characters and unescapes only these four entities; others such as numeric
     * references stay as they are.
     */
    public static String replaceTags(String text) {
        // "&amp;" is unescaped last, so "&amp;lt;" becomes "&lt;" and not "<".
        return text.replaceAll("\u001B", "")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"")
                .replaceAll("&amp;", "&");
    }

}
