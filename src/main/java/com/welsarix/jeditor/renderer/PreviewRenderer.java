package com.welsarix.jeditor.renderer;

import com.atlassian.jira.issue.attachment.Attachment;
import com.welsarix.jeditor.managers.ImageTokenManager;
import com.welsarix.jeditor.utils.EncodingUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreviewRenderer {
    private static final Logger log = LoggerFactory.getLogger(PreviewRenderer.class);

    /**
     * Converts HTML data to a preview text
     *
     * @param html                    - html data to render
     * @param issueKey                - issue key when appropriate or null when not
     * @param isRenderingForWord      - true if data is for MS Word,
     *                                meaning checkboxes are rendered as ballot box characters
     * @param isRenderingForJira      - true if data is for jira html viewing,
     *                                meaning attachment links should not be changed
     * @param isRenderingForEmail     - true if data is for email context,
     *                                meaning root relative URLs should get prepended with the base URL without context
     * @param isServerSideReplacementAllowed - enable search and replace rules on html content
     * @param attachments             - list of attachments, when a filename is seen that is listed here
     *                                it's url is [JIRA base URL]/secure/attachment/[attachmentId]/[attachmentId]_[filename]
     * @param canonicalBaseUrl        - base URL
     * @param replaceRules            - map of html replacement rules {search as key, replace as value}
     * @param base_urlnocontext       - base url without contexts
     * @param isXssFilterEnabled      - enable XSS filter
     * @param isStylesAllowed         - allow styles tag
     * @param isXssIframeAllowed      - allow iframes tag
     * @param imageTokenManager       - creates access tokens for images rendered in email context
     * @return rendered html
     */

    static String getPreview(
            String html,
            String issueKey,
            boolean isRenderingForEmail,
            boolean isRenderingForJira,
            boolean isRenderingForWord,
            boolean isServerSideReplacementAllowed,
            List<Attachment> attachments, String canonicalBaseUrl,
            Map<String,String> replaceRules, String base_urlnocontext,
            boolean isXssFilterEnabled, boolean isStylesAllowed, boolean isXssIframeAllowed,
            ImageTokenManager imageTokenManager){
        if (isRenderingForEmail) {
            log.debug("JEditor Renderer: rendering data for email context");
        }
        if (!isXssFilterEnabled) {
            return(html.replaceAll("(?is)<head.*</head>|</?body[^<>]*>|</?html[^<>]*>|<[?/]?xml[^<>]*>", ""));
        }
        if ( isServerSideReplacementAllowed && !isRenderingForJira ) {
            ArrayList<String> replaceParts = new ArrayList<>();
            ArrayList<String> withParts = new ArrayList<>();
            for (Map.Entry<String, String> entry : replaceRules.entrySet()) {
                String replacePart = entry.getKey();
                if ( !replacePart.isEmpty() && replacePart.charAt(0) != '/' ) {
                    replaceParts.add(replacePart);
                    String withPart = entry.getValue();
                    if ( withPart.equals("$baseurl") || withPart.equals("$origin") ) {
                        withParts.add(canonicalBaseUrl);
                    } else {
                        withParts.add(withPart);
                    }
                }
            }
            html = StringUtils.replaceEach(html, replaceParts.toArray(new String[0]), withParts.toArray(new String[0]));
        }
        HashMap<String,Integer> tagMap = new HashMap<>();
        tagMap.put("div",0);
        tagMap.put("neg_div",0);
        tagMap.put("table",0);
        tagMap.put("p",0);
        StringBuilder finalValue = new StringBuilder();
        StringBuilder tagName = new StringBuilder();
        StringBuilder tagAttributes = new StringBuilder();
        StringBuilder attrName = new StringBuilder();
        StringBuilder attrBody = new StringBuilder();
        StringBuilder innerText = new StringBuilder();
        StringBuilder comment = new StringBuilder();
        StringBuilder wrapperPrefix = new StringBuilder();
        StringBuilder wrapperSuffix = new StringBuilder();
        StringBuilder rgbSchemeBuilder = new StringBuilder();
        char attrQuote = '"';
        boolean isInTag = false;
        boolean isInTagName = false;
        boolean isInAttrName = false;
        boolean isInAttrBody = false;
        boolean isClosing = false;
        boolean traverseTag = false;
        boolean hasHead = html.indexOf("</head>") > 0;
        int n = html.length();
        for (int i = 0; i < n; i++) {
            char ch = html.charAt(i);
            if ( traverseTag ) {
                // skip everything up to the closing '>', which is then processed normally
                if (ch != '>') {
                    continue;
                }
                traverseTag = false;
            }
            if (isInTag) {
                if (isInTagName) {
                    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '1' && ch <= '6')) {
                        tagName.append(Character.toLowerCase(ch));
                    } else if (ch == '/') {
                        if (tagName.length()==0) {
                            isClosing = true;
                        }
                    } else if ( ch == '>' ) {
                        if ( hasHead && tagName.toString().equals("head") && !isClosing ) {
                                // there is a head end tag in this post (we checked for it before entering this for loop)
                                // it can be huge, improperly coded or containing code that will foul things up
                                // skip to the end of this head tag
                            int ti = StringUtils.indexOfIgnoreCase(html,"</head>",i)-1;
                            if ( ti > i ) {
                                i = ti;
                            }
                        } else if ( tagNameIsAllowed(tagName.toString().toLowerCase(),isStylesAllowed,isXssIframeAllowed) ) {
                            if (!RendererUtils.JEDITOR_DTD.contains(tagName.toString().toLowerCase())) {
                                finalValue.append("&lt;");
                                if (isClosing)
                                    finalValue.append('/');
                                finalValue.append(tagName);
                                if (html.charAt(i - 1) == '/') {    // start tag, but we know its end already
                                    finalValue.append(" /");
                                }
                                finalValue.append("&gt;");
                            }
                             else {
                                if ("blockquote".contentEquals(tagName) && !isClosing) {
                                    finalValue.append('<').append(tagName).append(" style=\"border-left:1px solid #ccc;color:#707070;margin-left:19px;padding:10px 20px\"").append('>');
                                } else if (html.charAt(i - 1) == '/') {    // start tag, but we know its end already
									if (RendererUtils.JEDITOR_DTD_VOID.contains(tagName.toString().toLowerCase())){ 
                                    finalValue.append('<').append(tagName).append('>');
                                    }
									else{
								    finalValue.append("&lt;").append(tagName).append(" /&gt;");
									}
                                } else {
                                    finalValue.append('<');
                                    if (isClosing)
                                        finalValue.append('/');
                                    finalValue.append(tagName);
                                    finalValue.append('>');
                                }
                                updateTagMap(tagMap, tagName.toString(), isClosing);
                            }

                         } else if ( tagName.toString().equals("style") && !isClosing ) {
                                // a style tag that is not allowed can be huge, improperly coded or containing code that will foul things up
                                // skip to the end of this style tag
                            int ti = StringUtils.indexOfIgnoreCase(html,"</style>",i)-1;
                            if ( ti > i ) {
                                i = ti;
                            }
                        }
                        isInTagName = false;
                        isInTag = false;
                        isClosing = false;
                        tagName.setLength(0);
                    } else if ( ch == ' ' || ch == '\n' || ch == '\t' || ch == '\r' ) {
                        if ( ! tagNameIsAllowed(tagName.toString().toLowerCase(),isStylesAllowed,isXssIframeAllowed) ) {
                            traverseTag = true;
                        } else if (isClosing) {
                            traverseTag = true;
                        } else if ( i+2 < n && html.charAt(i+1) == '/' && html.charAt(i+2) == '>' ) {
                            traverseTag = true;
                        } else if ( RendererUtils.JEDITOR_DTD.contains(tagName.toString().toLowerCase()) ) {
                            isInTagName = false;
                        } else {
                            traverseTag = true;
                        }
                    } else if (ch == '!' && i > 0 && html.charAt(i - 1) == '<' && i + 2 < n
                            && html.charAt(i+1) == '-' && html.charAt(i + 2) == '-'
                            && tagName.length() == 0) {
                        if (isStylesAllowed) {
                            comment.setLength(0);
                                i += 2;
                                for (int j = 1; j < n - i; j++) {
                                    char chj = html.charAt(i + j);
                                    // a comment ends at "-->", or at "--!>" as browsers read it
                                    if (chj == '>' && ((html.charAt(i + j - 1) == '-' && html.charAt(i + j - 2) == '-') || StringUtils.endsWith(comment, "--!"))) {
                                        finalValue.append("<!--").append(comment).append('>');
                                        i += j;
                                        break;
                                    } else if (i+j == n-1) {
                                            // be sure we stop processing if we get to the end of the input
                                        i += j;
                                    }
                                    comment.append(chj);
                                }
                            isInTagName = false;
                            isInTag = false;
                            isClosing = false;
                            tagName.setLength(0);
                        }

                    } else if ( ch == '?' && tagName.length() == 0) {
                        traverseTag = true;
                    }
                } else if ( ch == '>' ) {
                    if ( StringUtils.equalsAny(tagName.toString(),"input","select","textarea")) {
                        if ( tagAttributes.indexOf(" disabled") < 0 ) {
                            tagAttributes.append(" disabled");
                        }
                    }
                    if ( isRenderingForWord && tagName.toString().equals("input") && tagAttributes.indexOf("type=\"checkbox\"") > 0 ) {
                        if ( tagAttributes.indexOf("checked") > 0 ) {
                            wrapperPrefix.append("<span>\u2612</span>");
                        } else {
                            wrapperPrefix.append("<span>\u2610</span>");
                        }
                    }
                    if ( isRenderingForEmail ) {
                        if (tagName.toString().equals("img") && tagAttributes.indexOf("jeditor_file_provider") > 0 && tagAttributes.indexOf("plugins/smiley/images") < 0 ) {
                            wrapperPrefix.append("<table><tbody><tr><td>");
                            wrapperSuffix.append("</td></tr></tbody></table>");
                        } else if (tagName.toString().equals("img") && tagAttributes.indexOf("jeditor_attached_image_provider") > 0 ) {
                            wrapperPrefix.append("<table><tbody><tr><td>");
                            wrapperSuffix.append("</td></tr></tbody></table>");
                        }
                        if (tagName.toString().equals("img") && tagAttributes.indexOf("jeditor_file_provider?") > 0) {
                            final String ckuploadFilename = RendererUtils.getCkuploadImgId(tagAttributes.toString());
                            final String token = imageTokenManager.createToken(ckuploadFilename);
                            int queryStartIndex =
                                    tagAttributes.indexOf("jeditor_file_provider?") + "jeditor_file_provider?".length();
                            if (token != null)
                                tagAttributes.insert(queryStartIndex, "token=" + token + "&");
                        }
                        if (tagName.toString().equals("img")
                                && tagAttributes.indexOf("jeditor_attached_image_provider?") > 0
                                && tagAttributes.indexOf("token=") < 0) {
                            final Map<String, String> attachedImageProviderQueryParams =
                                    RendererUtils.getQueryParams(tagAttributes.toString().replace("&amp;", "&"));
                            if (attachedImageProviderQueryParams != null) {
                                String attachName = attachedImageProviderQueryParams.get("attachName");
                                String issueId = attachedImageProviderQueryParams.get("issueId");
                                if (attachName != null && !attachName.isEmpty() && issueId != null
                                        && !issueId.isEmpty()
                                        && !issueId.equals("null")) {
                                    attachName = EncodingUtils.encodeUrlFragment(attachName) ;
                                    final String attachHash = imageTokenManager
                                            .generateHashFromFilenameAndIssueId(attachName, issueId);
                                    final String token = imageTokenManager.createToken(attachHash);
                                    int queryStartIndex = tagAttributes.indexOf("jeditor_attached_image_provider?")
                                            + "jeditor_attached_image_provider?".length();
                                    if (token != null)
                                        tagAttributes.insert(queryStartIndex, "token=" + token + "&");

                                }
                            }
                        }
                    }
                    finalValue.append(wrapperPrefix).append('<').append(tagName).append(tagAttributes).append('>').append(wrapperSuffix);
                    updateTagMap(tagMap, tagName.toString(), false);
                    isInTag = false;
                    isInAttrName = false;
                    isInAttrBody = false;
                    tagName.setLength(0);
                    tagAttributes.setLength(0);
                    attrName.setLength(0);
                    attrBody.setLength(0);
                    wrapperPrefix.setLength(0);
                    wrapperSuffix.setLength(0);
                } else if (isInAttrName) {
                    if (ch == '=') {
                        isInAttrName = false;
                        for (int j = 1; j < n - i; j++) {
                            char chj = html.charAt(i + j);
                            if (chj == '>') {
                                i += j - 1;
                                break;
                            }
                            if (chj == '"') {
                                attrQuote = '"';
                                isInAttrBody = true;
                                i += j;
                                break;
                            }
                            if (chj == '\'') {
                                attrQuote = '\'';
                                isInAttrBody = true;
                                i += j;
                                break;
                            }
                            if (i+j == n-1) {
                                    // be sure we stop processing if we get to the end of the input
                                i += j;
                            }
                        }
                        attrName.replace(0,attrName.length(),validateAttrName(attrName.toString()));
                    } else {
                        attrName.append(ch);
                    }
                } else if (isInAttrBody) {
                    if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= ';') || ch == '-' || ch == ' ') {
                        attrBody.append(ch);
                    }
                    else if (attrBody.length()==0 && ch=='/' && i + 1 < n && html.charAt(i + 1) != '/'){
                         // Add baseurl to attribute starting with '/' as baseurlnocontext
                        if ( isRenderingForEmail && isUrlAttribute(attrName.toString())) {
                            attrBody.append(base_urlnocontext).append(ch);
                        } else {
                            attrBody.append(ch);
                        }
                    } else if (ch == attrQuote) {
                        if ( isUrlAttribute(attrName.toString()) && isScriptUrl(attrBody.toString()) ) {
                            attrBody.setLength(0);
                        }
                        if ( !isRenderingForJira && isUrlAttribute(attrName.toString()) ) {
                            if ( attrBody.indexOf("/secure/attachment/") >= 0 ) {
                                String validAttachmentUrl = getValidJiraIssueAttachmentUrl(attrBody.toString(), attachments, canonicalBaseUrl, issueKey);
                                attrBody.setLength(0);
                                attrBody.append(validAttachmentUrl);
                            }
                        }
                        if ( i + 1 < n && ( html.charAt(i + 1) == ' '
                                || html.charAt(i + 1) == '\t'
                                || html.charAt(i + 1) == '\r'
                                || html.charAt(i + 1) == '\n'
                                || html.charAt(i + 1) == '>' || (i + 2 < n && html.charAt(i + 1) == '/' && html.charAt(i + 2) == '>')) ) {
                            isInAttrBody = false;
                            if ( attrName.length() > 0 ) {
                                tagAttributes.append(' ').append(attrName).append('=').append(attrQuote).append(attrBody).append(attrQuote);
                            }
                        } else {
                            traverseTag = true;
                            isInTagName = true;
                            isInAttrBody = false;
                            tagAttributes.setLength(0);
                        }
                        attrName.setLength(0);
                        attrBody.setLength(0);
                    } else if (ch == '&') {
                        if (attrQuote == '"' ||  attrQuote == '\'') {
                            for (int j = 1; j < n - i; j++) {
                                char chj = html.charAt(i + j);
                                if (j > 6 && chj != ';') {
                                    attrBody.append("&amp;");
                                    break;
                                } else if (chj == ';' && j > 2) {
                                    attrBody.append(ch);
                                    break;
                                } else if (!((chj >= 'a' && chj <= 'z') || (chj >= 'A' && chj <= 'Z'))) {
                                    attrBody.append("&amp;");
                                    break;
                                } else if (i + j == n - 1) {     // we've reached the end of the input without anything matching
                                                                 // the final character, so escape the '&' we were checking for and break out
                                    attrBody.append("&amp;");
                                    break;
                                }
                            }
                        } else {
                            attrBody.append("&amp;");
                        }
                    } else if (ch == '%') {
                        if (attrQuote == '"' ||  attrQuote == '\'') {
                            attrBody.append(ch);
                        } else {
                            attrBody.append("&percnt;");
                        }
                    } else {
                        boolean isSrcOrHrefAttr = ((attrQuote == '"' || attrQuote == '\'') && isUrlAttribute(attrName.toString()));
                        if ( ch == '(' ) {
                            if ( isSrcOrHrefAttr ) {
                                attrBody.append("%28");
                            } else if ( attrName.toString().equals("style") && attrBody.toString().endsWith("rgb") ) {
                                // handle rgb color scheme format in style tag
                                rgbSchemeBuilder.setLength(0);
                                for (int j = 1; j < n - i; j++) {
                                    char chj = html.charAt(i + j);
                                    if ( j > 20 ) {
                                        rgbSchemeBuilder.setLength(0);
                                        break;
                                    } else if ( i+j == n-1) {
                                            // be sure we stop processing if we get to the end of the input
                                        rgbSchemeBuilder.setLength(0);
                                        break;
                                    } else if ( chj == ',' || chj == '.' || chj == ' ' || ( chj >= '0' && chj <='9')) {
                                        rgbSchemeBuilder.append(chj);
                                    } else {
                                        if ( chj != ')' ) {
                                            rgbSchemeBuilder.setLength(0);
                                        }
                                        break;
                                    }
                                }
                                if (rgbSchemeBuilder.length() > 0) {
                                    attrBody.append('(').append(rgbSchemeBuilder).append(')');
                                    i += rgbSchemeBuilder.length()+1;
                                    rgbSchemeBuilder.setLength(0);
                                }
                            }
                        } else if ( ch == '<' ) {
                            if ( isSrcOrHrefAttr ) {
                                attrBody.append("%3C");
                            }
                        } else if ( ch == '`' ) {
                            if ( isSrcOrHrefAttr ) {
                                attrBody.append("%60");
                            }
                        } else {
                            attrBody.append(ch);
                        }
                    }
                } else {
                    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                        attrName.append(ch);
                        isInAttrName = true;
                    }
                }
            } else {
                if (ch == '<') {
                    finalValue.append(innerText);
                    innerText.setLength(0);
                    isInTag = true;
                    isInTagName = true;
                } else if ( ch == '>' ) {
                    innerText.append("&gt;");
                } else {
                    innerText.append(ch);
                }
            }
        }
        for (int i = 0; i < tagMap.get("p"); i++) {
            finalValue.append("</p>");
        }
        for (int i = 0; i < tagMap.get("table"); i++) {
            finalValue.append("</table>");
        }
        for (int i = 0; i < tagMap.get("div"); i++) {
            finalValue.append("</div>");
        }
        for (int i = 0; i < tagMap.get("neg_div"); i++) {
            finalValue.insert(0,"<div>");
        }

        return(finalValue.toString());
    }


    private static void updateTagMap(HashMap<String, Integer> tagMap, String tagName, boolean isClosing) {
        String key = tagName.toLowerCase();
        if (tagMap.containsKey(key)) {
            if (isClosing) {
                if (tagMap.get(key) > 0) {
                    tagMap.put(key, tagMap.get(key) - 1);
                } else if (key.equals("div")) {
                    // else, we've got one closing div tag we haven't yet found a matching opening tag for, so let's add a marker in the tagMap
                    // that will make sure we prepend an opening div tag once we get to the end of the processing
                    tagMap.put("neg_div",tagMap.get("neg_div")+1);
                }
            } else {
                tagMap.put(key, tagMap.get(key) + 1);
            }
        }
    }


    // validate that attrName is an allowed attribute name
    // caller should probably make sure attrName is not empty before calling
    private static String validateAttrName(String attrName) {
        String normalizedAttrName = StringUtils.deleteWhitespace(attrName).toLowerCase();
         switch (normalizedAttrName) {
            case "src":
            case "href":
            case "height":
            case "width":
            case "border":
            case "colspan":
            case "rowspan":
            case "target":
            case "class":
            case "value":
            case "checked":
            case "type":
            case "style":
            case "span":
            case "align":
            case "alt":
            case "dir": return(normalizedAttrName);
            default:    return("");
        }
    }


    // validate that attrName is a url attribute
    // caller should probably make sure attrName is not empty before calling
    private static boolean isUrlAttribute(String attrName) {
        return ( attrName.equals("src") || attrName.equals("href") );
    }


    // return true if the url value uses a script scheme (ignoring character references and whitespace)
    private static boolean isScriptUrl(String url) {
        String normalized = url.toLowerCase()
                .replace("&colon;", ":")
                .replaceAll("&[a-z]+;", "")
                .replaceAll("[\\x00-\\x20]", "");
        return normalized.startsWith("javascript:") || normalized.startsWith("vbscript:");
    }


    // return true if this is a tag name we allow (filtering only tags with a length of four characters or more)
    private static boolean tagNameIsAllowed(String tagName,boolean isStylesAllowed,boolean isXssIframeAllowed){
        if (tagName == null || tagName.isEmpty()) {
            return false;
        }
        if ( tagName.charAt(0) == 'x' ) {
            // tag begins with x ... not allowed
            return false;
        } else if ( tagName.length() < 4 ) {
            // only filtering tags with 4 chars or more
            return true;
        } else if ( tagName.equals("span") ) {
            return true;
        } else if ( tagName.equals("style") ) {
            return isStylesAllowed;
        } else if (tagName.equals("iframe")) {
            return isXssIframeAllowed;
        }

        else return !  ( tagName.equals("script")
                         || tagName.equals("style")
                         || tagName.equals("link")
                         || tagName.equals("meta")
                         || tagName.equals("html")
                         || tagName.equals("body")
                         || tagName.equals("head")
						 || tagName.equals("doctype")
                         || tagName.equals("iframe"));
    }


    // validates a JIRA attachment URL against the issue's attachments:
    //   - if the attachment Id in the URL is a known attachment Id, the URL is kept
    //   - else, if the filename in the URL matches an attachment filename, the URL is rebuilt for that attachment
    //   - else, the URL is kept unchanged
    private static String getValidJiraIssueAttachmentUrl(String url, List<Attachment> attachments, String canonicalBaseUrl, String issueKey) {
        String[] urlParts = StringUtils.split(url, "/");
        int attachmentIndex = ArrayUtils.indexOf(urlParts, "attachment");
        if (urlParts.length != (attachmentIndex + 3)) {
            // unexpected URL format - take no chances
            log.warn("JEditor Renderer: unexpected issue attachment URL [{}] detected in issue [{}]", url, issueKey);
            return url;
        }
        String attachmentId = urlParts[attachmentIndex + 1];
        
        // if "attachment Id" in URI is an id we know - it's valid !
        boolean isOK = attachments.stream()
            .anyMatch(attachment -> String.valueOf(attachment.getId()).equals(attachmentId));
        if (isOK) 
            return url;
        
        String urlFilename = urlParts[attachmentIndex + 2];
        String filename =  getTrueFilename(urlFilename, attachmentId);
       
        for (Attachment attachment : attachments) {
            // is URI filename identical to attachment filename?
            if (attachment.getFilename().equals(filename)) {
                return canonicalBaseUrl + "/secure/attachment/" + attachment.getId() + "/" + attachment.getId() + "_" + URLEncoder.encode(attachment.getFilename(), StandardCharsets.UTF_8);
            }
        }
        log.debug("JEditor Renderer: missing attachment in [{}] detected when rendering URL [{}]", issueKey, url);
        return url;
    }

    //gets the 'true' file name from the hacked together url
    //encoded filename JIRA generates in HTML, replaces each space with  + 
    private static String getTrueFilename (String urlFilename, String attachmentId) {
        if ( urlFilename.startsWith(attachmentId + "_") ) {
            urlFilename = urlFilename.substring(attachmentId.length()+1);
        }
        return EncodingUtils.decode( urlFilename.replace('+', ' '));
    
    }
}
