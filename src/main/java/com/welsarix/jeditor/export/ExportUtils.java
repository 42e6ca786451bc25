/*
 * Strips formatting from a field value before it is exported. Text inside {noformat} and {code}
 * blocks is ignored when deciding whether the value is HTML. An HTML value is converted to wiki
 * markup with WikiUtils. Any other value only has its tabs replaced by spaces and is trimmed. A
 * null value becomes an empty string.
 */
package com.welsarix.jeditor.export;

import com.welsarix.jeditor.utils.SystemUtils;
import com.welsarix.jeditor.utils.WikiUtils;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportUtils {
    private static final Pattern PATTERN_NOFORMAT = Pattern.compile("\\{noformat}.*?\\{noformat}", Pattern.DOTALL);
    /**
     * The opening tag is matched as "{code" followed by anything, so tags with parameters are
     * removed along with their block, up to the next plain {code}.
     */
    private static final Pattern PATTERN_CODE = Pattern.compile("\\{code.*?\\{code}", Pattern.DOTALL);

    private static String removeHtmlFormatting(String html) {
        Logger log = LoggerFactory.getLogger(ExportUtils.class);
        log.debug("JEditor Exporter: removing HTML formatting now.");
        return WikiUtils.htmlToWiki(html);
    }

    private static String removeBasicFormatting(String text) {
        Logger log = LoggerFactory.getLogger(ExportUtils.class);
        log.debug("JEditor Exporter: removing basic formatting now.");
        return text.replaceAll("\\t", " ").trim();
    }

    public static String removeFormatting(String content) {
        Logger log = LoggerFactory.getLogger(ExportUtils.class);

        log.debug("JEditor Exporter: the field value is \n{}\n/*END OF FIELD VALUE*/", content);
        if (content == null) {
            return "";
        }
        //noformat and code blocks are left out when checking the value for HTML

        String testString = content;

        testString = PATTERN_NOFORMAT.matcher(testString).replaceAll(""); //non-greedy
        testString = PATTERN_CODE.matcher(testString).replaceAll("");

        if (SystemUtils.isHTML(testString)) {
            log.debug("JEditor Exporter: the field value contains HTML formatting.");
            // The original content is converted, not testString, so the masked blocks still appear
            // in the output.
            return removeHtmlFormatting(content);
        } else {
            log.debug("JEditor Exporter: the field value contains no HTML formatting.");
            return removeBasicFormatting(content);
        }
    }
}
