/*
 * Rewrites url(...) references in a stylesheet so each points through the server's file provider
 * path, with a t parameter carrying the value of SystemUtils.getVersion(); inline base64 data is
 * kept as written.
 */
package com.welsarix.jeditor.upload.preprocessor;

import com.welsarix.jeditor.utils.ResourceUtils;
import com.welsarix.jeditor.utils.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathProcessor extends AbsProvider implements PreProvider {

    private final String baseUrl;

    public PathProcessor(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public InputStream preprocess(InputStream stream) {
        try {
            String text = convertStreamToString(stream);

            StringBuffer sb = new StringBuffer();
            // Group 1 is the colon through url(, group 2 the path up to whitespace or the closing
            // parenthesis, group 3 the close; case is ignored.
            Pattern pattern = Pattern.compile("(?i)(:\\s*url\\(\\s*)([\\S&&[^)]]+)(\\s*\\))");
            Matcher matcher = pattern.matcher(text);

            while (matcher.find()) {
                // inline base64 data is left untouched
                if (!matcher.group(2).contains("base64")) {
                    // A skipped match is kept: the next appendReplacement or appendTail copies it
                    // verbatim.
                    matcher.appendReplacement(sb, matcher.group(1) + processPath(matcher.group(2)) + matcher.group(3));
                }
            }
            matcher.appendTail(sb);
            return new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
        } catch (IOException ex) {
            return stream;
        }
    }

    private String processPath(String rawPath) {
        // For example, img/a.png becomes baseUrl, the provider path, img/a.png, then &t= and the
        // version.
        String ctrPath = baseUrl + ResourceUtils.getCKFileProviderParh();
        return (ctrPath + rawPath + "&t=" + SystemUtils.getVersion());
    }
}
