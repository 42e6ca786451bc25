/*
 * Appends closing tags for any HTML tags a fragment leaves open. balance first checks that '<' and
 * '>' counts agree and strips text matched by the self-closing pattern. It then collects every
 * remaining tag in document order and repeatedly deletes adjacent open/close pairs until a pass
 * removes nothing. Whatever is left must be opening tags, which get closed in reverse order. The
 * caller's builder is changed in place and returned.
 */
package com.welsarix.jeditor.utils.htmlBalance;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class HtmlBalance {
    public static StringBuilder balance(StringBuilder html) throws Exception {
        // Matches are deleted only from the copy used to collect tags; the returned builder keeps
        // them.
        final String SELF_CLOSING_TAGS_PATTERN = "(?is)<hr|<br|<area|<base|<col\\b|<embed|<img|<!|<link|<meta|<param|<source|<track|<wbr|<input[^<>]*>";

        final String CUT_INSIDE_TAG_EXCEPTION = "JEDITOR: mail handler split regex caused invalid HTML; try a word in email text or contact our support <support@vendor.example>";
        final String INVALID_HTML_EXCEPTION = "JEDITOR: mail handler detected invalid HTML when importing email; check email formatting or contact our support <support@vendor.example>";

        // Unequal counts, e.g. "<p>text<b" giving two '<' and one '>', mean a tag was cut through
        // and cannot be parsed.
        if (StringUtils.countMatches(html, "<") != StringUtils.countMatches(html, ">")) {
            throw new Exception(CUT_INSIDE_TAG_EXCEPTION);
        }

        List<String> tagMap = buildTagMap(html.toString().replaceAll(SELF_CLOSING_TAGS_PATTERN, ""));

        // No tags at all, so the input is returned unchanged.
        if (tagMap.isEmpty()) {
            return html;
        }

        tagMap = removeAllClosedTags(tagMap);

        //we have more than just open tags so this should not have happened
        if (String.join(" ", tagMap).contains("</")) {
            throw new Exception(INVALID_HTML_EXCEPTION);
        }

        // For example "<div><p>hi" leaves ["<div>", "<p>"], so "</p></div>" is appended.
        return html.append(createClosingTagString(tagMap));
    }

    /**
     * Reverses the caller's list in place, so the innermost unclosed tag is closed first.
     */
    private static String createClosingTagString(List<String> tagMap) {
        StringBuilder tagString = new StringBuilder();

        Collections.reverse(tagMap);

        for (String tag : tagMap) {
            String tagName;

            // The name runs to the first whitespace, or to '>' when there is none: "<p class=x>" gives
            // "p".
            if (StringUtils.indexOfAny(tag, " \t\r\n") > 1) {
                tagName = StringUtils.substring(tag, 1, StringUtils.indexOfAny(tag, " \t\r\n"));
            } else {
                tagName = StringUtils.substring(tag, 1, tag.indexOf('>'));
            }

            tagString.append("</").append(tagName).append(">");
        }

        return tagString.toString();
    }

    /**
     * Runs passes until a pass removes nothing, comparing the list size before and after each
     * pass.
     */
    private static List<String> removeAllClosedTags(List<String> tagMap) {
        int tagNumber = tagMap.size();

        //if we have 1 opened tag then create closing tag and do not even try to remove
        if (tagNumber == 1) {
            return tagMap;
        }

        //if number of tags after cleanup is equal to before then we have only open tags
        while (removeAdjacentClosedTags(tagMap).size() < tagNumber) {
            tagNumber = tagMap.size();
        }

        return tagMap;
    }

    /**
     * Makes one pass, looking ahead one element to find a matching close tag. After a pair is
     * removed, the pass carries on past it, so a pair that becomes adjacent only because of a
     * removal is caught on a later pass. For example ["<b>","<i>","</i>","</b>"] drops the i pair
     * in the first pass and the b pair in the second.
     */
    private static List<String> removeAdjacentClosedTags(List<String> tagMap) {
        ListIterator<String> ITERATOR = tagMap.listIterator();

        while (ITERATOR.hasNext()) {
            String openTag = ITERATOR.next();

            if (ITERATOR.hasNext()) {
                String closedTag = tagMap.get(ITERATOR.nextIndex());

                //will remove adjacent open/closed tags
                if (tagsMatch(openTag, closedTag)) {
                    // Removes the opening tag, steps onto its closing tag, and removes that too.
                    ITERATOR.remove();
                    ITERATOR.next();
                    ITERATOR.remove();
                }
            }
        }

        return tagMap;
    }

    /**
     * The name is taken the same way as when closing tags are built. The close tag must then equal
     * "</name>" exactly, apart from case, so "</P>" matches "<p class=x>" but "</p >" does not.
     * "<>" gives an empty name and never matches.
     */
    private static boolean tagsMatch(String openTag, String closedTag) {
        //if no open or closed tag then return false
        if (openTag.startsWith("</") || !closedTag.startsWith("</")) {
            return false;
        }

        String tagName;

        if (StringUtils.indexOfAny(openTag, " \t\r\n") > 1) {
            tagName = StringUtils.substring(openTag, 1, StringUtils.indexOfAny(openTag, " \t\r\n"));
        } else {
            tagName = StringUtils.substring(openTag, 1, openTag.indexOf('>'));
        }

        return tagName.length() > 0 &&
                closedTag.equalsIgnoreCase("</" + tagName + ">");
    }

    /**
     * Each match runs from '<' to the next '>' with no '<' or '>' inside, and (?s) lets a tag span
     * line breaks.
     */
    private static List<String> buildTagMap(String html) {
        List<String> allMatches = Lists.newArrayList();

        Matcher m = Pattern.compile("(?s)<[^<>]*>").matcher(html);

        while (m.find()) {
            allMatches.add(m.group());
        }

        return allMatches;
    }
}
