/*
 * Turns bare URLs in text into HTML anchors while leaving URLs inside existing <a> or <img>
 * elements alone. convertLink first hides each such element behind a random key recorded in
 * replaceMap. It then matches URL_PATTERN, trims trailing punctuation into a postfix kept outside
 * the link, wraps the rest with getHTMLLink, and finally swaps the keys back. replaceMap is
 * instance state holding entries from every earlier call on the same instance. URL_PATTERN is a
 * static field assigned by the constructor, so convertLink needs a LinkConverter to have been
 * constructed first.
 */
package com.welsarix.jeditor.utils;

import com.atlassian.renderer.util.UrlUtil;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts links into HTML links
 */

public class LinkConverter
{
    /**
     * Characters trimmed from the end of a matched URL, such as the '.' that ends a sentence.
     */
    public static final Set<Character> INVALID_END_CHARS = Sets.newHashSet('.', ',', '>', ')', ']', ';', '}', '\"', '\'', '!');

    /**
     * Null until the first LinkConverter is constructed; each construction assigns it again.
     */
    public static Pattern URL_PATTERN = null;
    public static String PURE_URL_PATTERN = null;
    private HashMap<String, String> replaceMap = Maps.newHashMap();

    public LinkConverter()
    {
        Iterator it = UrlUtil.URL_PROTOCOLS.iterator();
        String protocols = "";
        while ( it.hasNext() ) {
            if (!protocols.equals("")) protocols += "|";
            protocols += it.next();
        }
        // The URL body is any run of letters, digits and the listed punctuation, brackets,
        // backslashes and double quotes, which is why convertLink trims trailing characters
        // afterwards.
        URL_PATTERN = Pattern.compile("(?i)((https?|ftp|file|data|dict|cvs|svn|fish|ldap|res|resource|rmi|smb|ssh|telnet|git|notes):([-_.!~*';/?:@#&=%+$\\p{Alnum}\\[\\]\\(\\)\\\\\"])*)");
    }

    public String convertLink(StringBuilder text)
    {
        //Existing <a> and <img> elements are hidden so urls inside them are not converted
        String replacedText = replaceCorrectLink(text.toString());

        Matcher matcher = URL_PATTERN.matcher(replacedText);

        int start = 0;
        StringBuilder output = new StringBuilder();

        while (matcher.find())
        {
            StringBuilder rawLink = new StringBuilder(matcher.group(0));
            StringBuilder postfix = new StringBuilder();

            int index = rawLink.length() - 1;
            while (isBad(getChar(rawLink, index)))
            {
                postfix.insert(0, getChar(rawLink, index--));
            }
            StringBuilder cuttedLink = rawLink.delete(rawLink.length() - postfix.length(), rawLink.length());

            // Text between the previous match and this one is copied unchanged.
            output.append(replacedText.substring(start, matcher.start()))
                    .append(getHTMLLink(cuttedLink).append(postfix).toString());

            start = matcher.end();
        }

        output.append(replacedText.substring(start));
        return revertCorrectLink(output.toString());
    }

    //Restores the elements hidden by replaceCorrectLink from replaceMap
    private String revertCorrectLink(String text) {
        // Every occurrence of each key is replaced by the element it hid.
        for (String key : replaceMap.keySet()) {
            text = text.replace(key, replaceMap.get(key));
        }
        return text;
    }

    //Replaces <a> and <img> elements with random keys stored in replaceMap
    private String replaceCorrectLink(String text) {
        // (?s) lets an <a> element span lines; the lazy match ends an <a> at its first "</a>" and
        // an <img> at its first '>'.
        Pattern pattern = Pattern.compile("(?s)<a(.*?)</a>|<img(.*?)>");

        Matcher matcher = pattern.matcher(text);

        int start = 0;
        StringBuilder output = new StringBuilder();

        while (matcher.find())
        {
            String element = matcher.group(0);
            String key = SystemUtils.getRandomString(20);
            replaceMap.put(key, element);

            output.append(text.substring(start, matcher.start()))
                    .append(key);

            start = matcher.end();
        }
        output.append(text.substring(start));
        return output.toString();
    }

    //Trailing chars from INVALID_END_CHARS do not belong to the url.
    private Character getChar(StringBuilder str, int index)
    {
        // Returning null outside the bounds makes isBad false, so the trimming loop stops at the
        // start of the link.
        return (index >= 0 && index < str.length()) ? str.charAt(index) : null;
    }

    private boolean isBad(Character c)
    {
        return (c != null && INVALID_END_CHARS.contains(c));
    }

    private StringBuilder getHTMLLink(StringBuilder link) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("<a href=\"");
        // The href gets the escaped form with single backslashes removed, while the visible text
        // is the link as matched.
        buffer.append(unescapeEscapeSequences(UrlUtil.escapeSpecialCharacters(link.toString())));
        buffer.append("\">");
        buffer.append(link.toString());
        buffer.append("</a>");

        return buffer;
    }

    private String unescapeEscapeSequences(String s)
    {
        if (s == null)
        {
            return "";
        } else
        {
            StringBuffer result = new StringBuffer(s.length());
            char[] chars = s.toCharArray();
            char prev = '\0';
            for (int i = 0; i < chars.length; i++)
            {
                char c = chars[i];
                // Drops a backslash unless the previous character was one, so two backslashes
                // become one; null input yields an empty result.
                if (c != '\\' || prev == '\\')
                {
                    result.append(c);
                }
                prev = c;
            }
            return result.toString();
        }
    }
}
