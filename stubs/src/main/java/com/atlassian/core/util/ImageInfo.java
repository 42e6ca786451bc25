// Stand-in for com.atlassian.core.util.ImageInfo: only what this plug-in calls.
package com.atlassian.core.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// check() reads the input as PNG; with an expected keyword it also requires a text chunk (tEXt, zTXt, iTXt) with that keyword.
public class ImageInfo {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private InputStream input;
    private String expectedPngTextKeyword;

    public void setInput(InputStream input) { this.input = input; }

    public void setExpectedPngTextKeyword(String keyword) { this.expectedPngTextKeyword = keyword; }

    /**
     * Only a PNG signature passes this check, unlike the library's ImageInfo, which also
     * recognises other image formats such as JPEG and GIF.
     */
    public boolean check() {
        if (input == null) return false;
        try {
            DataInputStream in = new DataInputStream(input);
            byte[] signature = new byte[8];
            in.readFully(signature);
            if (!Arrays.equals(signature, PNG_SIGNATURE)) return false;
            if (expectedPngTextKeyword == null) return true;
            while (true) {
                int length = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                String chunk = new String(type, StandardCharsets.ISO_8859_1);
                if (length < 0 || chunk.equals("IEND")) return false;
                byte[] data = new byte[length];
                in.readFully(data);
                in.readInt(); // CRC
                if (chunk.equals("tEXt") || chunk.equals("zTXt") || chunk.equals("iTXt")) {
                    int end = 0;
                    while (end < data.length && data[end] != 0) end++;
                    if (expectedPngTextKeyword.equals(new String(data, 0, end, StandardCharsets.ISO_8859_1))) return true;
                }
            }
        } catch (EOFException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
