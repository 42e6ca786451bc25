package com.welsarix.jeditor.renderer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class RendererUtils {

    /**
     * list of tag names recognised as HTML tags
     */
    public static final Set<String> JEDITOR_DTD = new HashSet(Arrays.asList(new String[]{
        "!--",
        "a",
        "address",
        "area",
        "article",
        "b",
        "blockquote",
        "body",
        "br",
        "caption",
        "cite",
        "code",
        "col",
        "colgroup",
        "del",
        "div",
        "details",
        "em",
        "fieldset",
        "figcaption",
        "figure",
        "font",
        "form",
        "footer",
        "h1",
        "h2",
        "h3",
        "h4",
        "h5",
        "h6",
        "head",
        "header",
        "hr",
        "html",
        "i",
        "iframe",
        "img",
        "input",
        "ins",
        "label",
        "legend",
        "li",
        "ol",
        "optgroup",
        "option",
        "p",
        "pre",
        "s",
        "samp",
        "section",
        "select",
        "small",
        "span",
        "strong",
        "style",
        "sub",
        "summary",
        "sup",
        "table",
        "tbody",
        "td",
        "textarea",
        "tfoot",
        "th",
        "thead",
        "time",
        "title",
        "tr",
        "tt",
        "u",
        "ul",
        "strike"
    }));

    public static final Set<String> JEDITOR_DTD_VOID = new HashSet(Arrays.asList(new String[]{
        "area",
        "br",
        "col",
        "hr",
        "img",
        "input"
    }));

    /**
     * Retrieves the value of the "imgId" parameter from a single-line query.
     *
     * @param text A single-line query string.
     * @return The value of the "imgId" parameter.
     */
    public static String getCkuploadImgId(String text) {
        String queryString = parseOneJeditorUrlQueryFromSingleLineString(text);
        if (queryString != null && !queryString.isEmpty()) {
            return getQueryParamByName(queryString, "imgId");
        }
        return null;
    }

    /**
     * Get all the query parameters from a single-line query.
     *
     * @param text A single-line query string.
     * @return Map containing key-value pairs of the query parameters.
     */
    public static Map<String, String> getQueryParams(String text) {
        String queryString = parseOneJeditorUrlQueryFromSingleLineString(text);
        if (queryString != null && !queryString.isEmpty()) {
            return getQueryParamsAsMap(queryString);
        }
        return null;
    }

    /**
     * The method is used to extract the value of the specified parameter from the provided query string
     *
     * @param queryString The query string to parse.
     * @param paramName The query name to find.
     * @return The value of the requested parameter, empty if it has no value, or null if it is not found.
     */
    private static String getQueryParamByName(String queryString, String paramName) {
        if (queryString == null || paramName == null) {
            return null;
        }
        if (queryString.isEmpty() || paramName.isEmpty()) {
            return null;
        }

        if (queryString.startsWith("?")) {
            queryString = queryString.substring(1);
        }

        String[] pairs = queryString.split("&");

        try {
            for (String pair : pairs) {
                int idx = pair.indexOf("=");

                if (idx > 0) {
                    String name = URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8);
                    if (name.equals(paramName)) {
                        return URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8);
                    }
                } else {
                    String name = URLDecoder.decode(pair, StandardCharsets.UTF_8);
                    if (name.equals(paramName)) {
                        return "";
                    }
                }
            }
        } catch (IllegalArgumentException badEscape) {
            // a '%' not followed by two hex digits: not a query this method can read
            return null;
        }
        return null;
    }

    /**
     * Extracts the query parameters from the provided query string and returns them as a map.
     *
     * @param queryString The query string to parse.
     * @return A map containing the query parameters as key-value pairs.
     */
    private static Map<String, String> getQueryParamsAsMap(String queryString) {
        if (queryString == null || queryString.isEmpty()) {
            return null;
        }

        if (queryString.startsWith("?")) {
            queryString = queryString.substring(1);
        }

        Map<String, String> paramMap = new HashMap<>();
        String[] pairs = queryString.split("&");

        try {
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                String key;
                String value;

                if (idx > 0) {
                    key = URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8);
                    value = URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8);
                } else {
                    key = URLDecoder.decode(pair, StandardCharsets.UTF_8);
                    value = "";
                }

                paramMap.put(key, value);
            }
        } catch (IllegalArgumentException badEscape) {
            // a '%' not followed by two hex digits: not a query this method can read
            return null;
        }

        return paramMap;
    }

    /**
     * Parses the first Jeditor URL query encountered in a single-line string.
     * Jeditor URL queries can start with either "jeditor_file_provider?" or
     * "jeditor_attached_image_provider?". If a query is found, it is extracted
     * along with its associated query parameters. The extraction stops when a
     * quote, single quote, or whitespace character is encountered.
     *
     * @param text The single-line string containing the Jeditor URL query.
     * @return The extracted Jeditor URL query or null if not found.
     */
    private static String parseOneJeditorUrlQueryFromSingleLineString(String text) {
        int queryStartIndex = getQueryStartIndex(text);

        if (queryStartIndex == 0) {
            return null;
        }

        for (int i = queryStartIndex; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\"' || ch == '\'' || Character.isWhitespace(ch)) {
                return text.substring(queryStartIndex, i);
            }
        }

        return text.substring(queryStartIndex);
    }

    /**
     * @param text A single-line query string.
     * @return The starting index of the query parameters part of the URL.
     */
    private static int getQueryStartIndex(String text) {
        String JEDITOR_FILE_PROVIDER = "jeditor_file_provider?";
        String JEDITOR_ATTACHED_IMAGE_PROVIDER = "jeditor_attached_image_provider?";
        int queryStartIndex = 0;

        if (text.contains(JEDITOR_FILE_PROVIDER)) {
            queryStartIndex = text.indexOf(JEDITOR_FILE_PROVIDER) + JEDITOR_FILE_PROVIDER.length();
        } else if (text.contains(JEDITOR_ATTACHED_IMAGE_PROVIDER)) {
            queryStartIndex = text.indexOf(JEDITOR_ATTACHED_IMAGE_PROVIDER) + JEDITOR_ATTACHED_IMAGE_PROVIDER.length();
        }
        return queryStartIndex;
    }

    public static String encodeHtmlString(final String html) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < html.length(); ++i) {
            char c = html.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isHtmlStringEndsWithHybridMarkup(final String trimmedText) {
        if (trimmedText.isEmpty()) {
            return false;
        }

        int endOfHtmlIndex;
        int lastCharIndex = trimmedText.length() - 1;

        if ((trimmedText.charAt(lastCharIndex) != '!')
                && (trimmedText.charAt(lastCharIndex) != ']')) {
            return false;
        }

        endOfHtmlIndex = trimmedText.lastIndexOf('>');

        if (endOfHtmlIndex <= 0) {
            return false;
        }

        StringBuilder hybridMarkup = new StringBuilder();

        boolean isInsideMarkupTag = false;
        int exlamationMarkCount = 0;

        for (int i = endOfHtmlIndex + 1; i <= lastCharIndex; i++) {
            char ch = trimmedText.charAt(i);
            if (ch == '!') {
                isInsideMarkupTag = (exlamationMarkCount % 2 == 0);
                exlamationMarkCount++;
                hybridMarkup.append(ch);
            } else if (ch == '[') {
                isInsideMarkupTag = true;
                hybridMarkup.append(ch);
            } else if (ch == ']') {
                isInsideMarkupTag = false;
                hybridMarkup.append(ch);
            } else {
                if (!isInsideMarkupTag && !Character.isWhitespace(ch)) {
                    // must not be a hybrid markup then
                    return false;
                }
            }
        }
        String result = StringUtils.replaceEach(hybridMarkup.toString(), new String[]{"[]", "!!"}, new String[]{"", ""});
        return result.trim().isEmpty();
    }

    /**
     * Check the text starts and ends with known HTML tags, e.g. :
     * <div> .... </div>
     * <p> ... </p>
     * <br> ... or
     * <br/> ...
     *
     * @param trimmedText the trimmed text to check
     * @return true if the text is treated as HTML
     */
    public static boolean isStartAndEndHtmlTags(final String trimmedText) {
        if (trimmedText == null) {
            return false;
        }

        if (trimmedText.length() < 5) {
            return false;
        }

        if (trimmedText.contains("<reqif-xhtml:")
                || trimmedText.contains("<xhtml:")) {
            if (!(trimmedText.contains("{noformat}")
                    || trimmedText.contains("{code}"))) {
                return true;
            }
        }

        int lastCharIndex = trimmedText.length() - 1;
        int firstOpenTagIndex = trimmedText.indexOf('<');

        if (firstOpenTagIndex >= 0) {
            if ((firstOpenTagIndex == trimmedText.indexOf("<p"))
                    || (firstOpenTagIndex == trimmedText.indexOf("<div"))
                    || (firstOpenTagIndex == trimmedText.indexOf("<br"))) {
                if (!(trimmedText.contains("{noformat}")
                        || trimmedText.contains("{code}"))) {
                    return true;
                }
            }
        }

        if (isHtmlStringEndsWithHybridMarkup(trimmedText)) {
            lastCharIndex = trimmedText.lastIndexOf('>');
        }

        if ((trimmedText.charAt(0) != '<') || (trimmedText.charAt(lastCharIndex) != '>')) {
            return false;
        }

        StringBuilder startTagName = new StringBuilder();

        int textLength = trimmedText.length();

        for (int i = 1; i < textLength; i++) {
            char ch = trimmedText.charAt(i);
            if (ch == '!') {
                // may be a comment tag then
                if (trimmedText.startsWith("<!--")) {
                    startTagName.append("!--");
                }
                break;
            } else if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) || ((ch >= '1') && (ch <= '6'))) {
                startTagName.append(Character.toLowerCase(ch));
            } else {
                break;
            }
        }

        boolean isStartHtmlTag = JEDITOR_DTD.contains(startTagName.toString());

        if (!isStartHtmlTag) {
            return false;
        }

        StringBuilder endTagName = new StringBuilder();

        for (int i = lastCharIndex - 1; i >= 0; i--) {
            char ch = trimmedText.charAt(i);
            if ((ch == '/') && (trimmedText.charAt(i - 1) == '<')) {
                // XML/XHTML tag, without content between <tag></tag> (not a self closing tag)
                // This skipping only works for trimmed text, with no spaces before last tag
                break;
            } else if (ch == '<') {
                // already go to the first tag
                break;
            } else if (ch == '>') {
                // must be a void tag, just ignore
                endTagName.setLength(0);
                break;
            } else if ((ch == '-') && (i >= 3) && (trimmedText.lastIndexOf("<!--") == i - 3)) {
                // the comment's own letters are not part of the end tag's name
                endTagName.setLength(0);
                endTagName.append("!--");
                break;
            } else if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) || ((ch >= '1') && (ch <= '6'))) {
                endTagName.insert(0, Character.toLowerCase(ch));
            } else {
                // a hybrid markup found or a void tag (not a valid html tag as it contains '<' inside). Just ignore ...
                endTagName.setLength(0);
            }
        }

        boolean isEndHtmlTag = JEDITOR_DTD.contains(endTagName.toString());

        if (!isEndHtmlTag) {
            return false;
        }

        return true;
    }
}
