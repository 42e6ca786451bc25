/*
 * Collects user names from mention links in HTML. Each <a> tag containing data-mention and only
 * plain text inside is parsed with Jsoup, and its rel value is added when both data-mention and
 * rel are non-empty. Names keep document order and duplicates are kept.
 */
package com.welsarix.jeditor.utils;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MentionUtils {


    public static Iterable<String> findMentionedUserNames(String body) {
        // Excludes '<' and '>' inside the link, so a mention whose text contains markup is not
        // found.
        Pattern linkRegExp = Pattern.compile("<a[^<>]*data-mention[^<>]*>[^<>]*</a>");

        Matcher m = linkRegExp.matcher(body);
        List<String> mentionedUserNames = new ArrayList<String>();

        while (m.find())
        {
            String link = m.group(0);
            Document doc = Jsoup.parse(link);
            Element element = doc.select("a").first();
            String id = element.attributes().get("data-mention");
            String rel = element.attributes().get("rel");
            if (Strings.isNullOrEmpty(id) || Strings.isNullOrEmpty(rel)) {
                continue;
            }
            mentionedUserNames.add(rel);
        }

        return mentionedUserNames;
    }
}
