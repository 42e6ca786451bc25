package com.welsarix.jeditor.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encoding in UTF-8, the same form as the browser's encodeURIComponent, so either side can
 * decode what the other encoded. Template label, description and body are stored encoded.
 */
public class EncodingUtils {

    /**
     * Like encodeURIComponent: a space becomes "%20" and A-Z a-z 0-9 - _ . ! ~ * ' ( ) stay as
     * they are. A null text gives null.
     */
    public static String encode(String text) {
        if (text == null) return null;
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20")
                .replace("%21", "!").replace("%27", "'").replace("%28", "(").replace("%29", ")")
                .replace("%7E", "~");
    }

    /**
     * Like decodeURIComponent: a '+' stays a '+'. A text that is not well-formed percent-encoding
     * (a stray '%') is returned unchanged. A null text gives null.
     */
    public static String decode(String text) {
        if (text == null) return null;
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return text;
        }
    }

    /**
     * The encoded form of a file name as it appears in editor image links. Image token hashes are
     * made on this output, so it must stay the same for the same name.
     */
    public static String encodeUrlFragment(String fileName) {
        return encode(fileName);
    }

    /**
     * Reads again as UTF-8 a name whose UTF-8 bytes were wrongly decoded as ISO-8859-1.
     */
    public static String recodeLatinToUtf8(String text) {
        if (text == null) return null;
        return new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
