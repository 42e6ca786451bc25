/*
 * Finds links to files served through jeditor_file_provider in HTML or wiki markup, and wraps a
 * file store for lookup, delete and rename. Both finders return nothing unless that provider name
 * occurs in the text. They use an HTML pattern when "<img" or "<a" appears anywhere, and otherwise
 * a wiki pattern where a link starts with '!' and ends at '!' or '|'.
 */
package com.welsarix.jeditor.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.welsarix.jeditor.listeners.AttachStruct;
import com.welsarix.jeditor.upload.storage.FileStore;
import com.welsarix.jeditor.upload.storage.UploadFileStore;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class UploadUtils {
    /**
     * Returns upload id to raw file name; ids are "ckupload" followed by 22 to 28 digits. A
     * repeated id keeps the last file name. Names are not decoded here, and links with "dna=true"
     * are skipped only when the flag is set.
     */
    public static Map<String, String> findUploadLink(String text, boolean ignoreDoNotAttachParamUrls) {
        Map<String, String> ret = Maps.newHashMap();
        if (text.contains("jeditor_file_provider")) {
            String regexp;
            if (text.contains("<img") || text.contains("<a")) {
                // HTML form: the file name runs up to the quote that closes the attribute.
                regexp = "imgId=(ckupload\\d{22,28})&[^<\"'>]*fileName=([^<\"'>]*)[\"']";
            } else {
                // Wiki form: the file name stops at a space, '&', '!' or '|' and must be followed
                // by '!' or '|', e.g. "...fileName=a.png!".
                regexp = "imgId=(ckupload\\d{22,28})&[^!|\\s]*fileName=([^ !|&\\s]*)[!|]";
            }
            Pattern p = Pattern.compile(regexp);
            Matcher m = p.matcher(text);
            while (m.find()) {
                String url = m.group(0);
                if (url == null || (ignoreDoNotAttachParamUrls && url.contains("dna=true"))) continue;
                String ckUploadId = m.group(1);
                String filename = m.group(2);
                // A trailing backslash is cut off, e.g. "a.png\" gives "a.png".
                if (StringUtils.endsWith(filename, "\\")) {
                    ret.put(ckUploadId, StringUtils.chop(filename));
                } else {
                    ret.put(ckUploadId, filename);
                }
            }
        }
        return ret;
    }

    /**
     * Builds one AttachStruct per link with the id, the decoded file name and the exact text span
     * to replace later. Links containing "dna=true" are always skipped.
     */
    public static List<AttachStruct> findUploadSrcLinks(String text) {
        List<AttachStruct> ret = Lists.newArrayList();
        if (text.contains("jeditor_file_provider")) {
            if (text.contains("<img") || text.contains("<a")) {
                // Group 1 is the path after "plugins" up to imgId, group 2 the id (any characters
                // here, not only ckupload digits), and group 3 the file name.
                Pattern p = Pattern.compile("<(?:img|a)[^<>]*(?:src|href)=[^<>]*plugins([^<\"'>]*)" +
                        "imgId=([^<\"'>]*)&[^<\"'>]*fileName=([^<\"'>]*)[\"']");
                Matcher m = p.matcher(text);
                while (m.find()) {
                    if (m.group(0) == null || m.group(0).contains("dna=true")) continue;
                    AttachStruct attach = new AttachStruct();
                    attach.attachId = m.group(2);
                    attach.fileName = decodeFileName(m.group(3));
                    if (StringUtils.endsWith(attach.fileName, "\\")) {
                        attach.fileName = StringUtils.chop(attach.fileName);
                    }
                    attach.src = m.group(1);
                    // Starts 8 characters before group 1, i.e. at the character before "plugins",
                    // and ends after the file name. For example,
                    // src='/plugins/x?imgId=ck1&fileName=a.png' yields
                    // /plugins/x?imgId=ck1&fileName=a.png without the quotes.
                    attach.srcReplace = text.substring(m.start(1) - 8, m.end(3));
                    ret.add(attach);
                }
            } else {
                Random random = new Random();
                Pattern p = Pattern.compile("![^ !|\\s]*jeditor_file_provider\\?imgId=(ckupload\\d{22,28})&[^ !|\\s]*fileName=([^ !|&\\s]*)[!|]");
                Matcher m = p.matcher(text);
                while (m.find()) {
                    if (m.group(0) == null || m.group(0).contains("dna=true")) continue;
                    AttachStruct attach = new AttachStruct();
                    attach.attachId = m.group(1);
                    attach.fileName = decodeFileName(m.group(2));
                    // A random number from 0 to 99999998 is inserted so separate pastes mostly get
                    // different names, e.g. "pastedImage.png" becomes "pastedImage_4821.png".
                    if (attach.fileName != null && attach.fileName.contains("pastedImage.")) {
                        int randomInt = random.nextInt(99999999);
                        attach.fileName = attach.fileName.replace("pastedImage.", "pastedImage_" + randomInt + ".");
                    }
                    attach.src = null;
                    // Drops the leading '!' and the closing '!' or '|' of the match.
                    attach.srcReplace = m.group(0).substring(1, m.group(0).length() - 1);
                    ret.add(attach);
                }
            }
        }

        return ret;
    }

    /**
     * Each call creates a new UploadFileStore and looks the id up as a stored file name.
     */
    public static File getFileById(String id) throws Exception {
        FileStore fileStore = new UploadFileStore();
        return fileStore.getFileByName(id);
    }

    // '+' in a file name stands for a space before decoding
    private static String decodeFileName(String filename) {
        // Null and empty pass through unchanged.
        if (filename == null || filename.isEmpty()) return filename;
        return EncodingUtils.decode(filename.replace('+', ' '));
    }

    /**
     * Does nothing for a null or empty name. Any exception from the store is caught and ignored,
     * so the caller gets no sign of failure.
     */
    public static void deleteFileByName(String filename) {
        if (filename == null || filename.isEmpty()) return;
        try {
            FileStore fileStore = new UploadFileStore();
            fileStore.deleteFileByName(filename);
        } catch (Exception e) {
        }
    }

    /**
     * Same guards as deleteFileByName: empty names are skipped and failures are ignored.
     */
    public static void renameTempFile(String filename) {
        if (filename == null || filename.isEmpty()) return;
        try {
            FileStore fileStore = new UploadFileStore();
            fileStore.renameFileByName(filename);
        } catch (Exception e) {
        }
    }
}
