/*
 * Rewrites wiki image markup such as !name.png! into image links that point at the attached-image
 * provider servlet. Each link carries a token, the encoded attachment name and the issue id.
 * Matches of the pattern are replaced one by one, and text outside the matches is copied
 * unchanged.
 */
package com.welsarix.jeditor.renderer;

import com.welsarix.jeditor.managers.ImageTokenManager;
import com.welsarix.jeditor.utils.EncodingUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WikiImageTokenizer {
    // Finds Wiki markup images
    // Matches:
    // !file.png!, !file.PNG!, !filejpg.jpg!, !filejpgjpg.JPG!, !file.gif!, !file.GIF!, !fle.gif|thumbnail!
    // Does not match:
    // !Fle gif fle!
    private static final Pattern WIKI_IMAGE_REGEX_PATTERN = Pattern.compile("!([^<>\r\n\t$:;,?!\"*|/\\\\]+?\\.(?:png|PNG|jpg|JPG|gif|GIF))(?:\\|thumbnail)?!");

    /**
     * Example: "!diagram.PNG|thumbnail!" matches with group 1 "diagram.PNG", and becomes "!" +
     * baseUrl +
     * "/plugins/servlet/jeditor_attached_image_provider?token=…&attachName=…&issueId=…!"; the
     * "|thumbnail" suffix lies outside group 1 and is dropped.
     */
    static String tokenizeWikiImages(String wikiText, String issueId, String baseUrl, ImageTokenManager imageTokenManager) {
        Matcher matcher = WIKI_IMAGE_REGEX_PATTERN.matcher(wikiText);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String attachName = matcher.group(1);
            if ((attachName != null) && (!attachName.isEmpty())) {
                String encodedAttachName = EncodingUtils.encodeUrlFragment(attachName);
                // The hash is built from the encoded name together with the issue id, and only the
                // token made from it appears in the link.
                final String attachHash = imageTokenManager.generateHashFromFilenameAndIssueId(
                encodedAttachName, issueId);
                String token = imageTokenManager.createToken(attachHash);
                final String REPLACEMENT = "!" + baseUrl + "/plugins/servlet/jeditor_attached_image_provider?token=" + token
                + "&attachName=" + encodedAttachName + "&issueId=" + issueId + "!";
                // Copies the text between the previous match and this one into buffer, then adds
                // REPLACEMENT in place of the match.
                matcher.appendReplacement(buffer, REPLACEMENT);
            }
        }
        // Copies everything after the last match; with no match at all the whole input comes back
        // unchanged.
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
