/*
 * Resolves MIME types from file name extensions using a map loaded once from /mime.xml. When the
 * map gives nothing, getMimeTypeOfFile falls back to sniffing file content, then to "text/plain".
 */
package com.welsarix.jeditor.utils.mime;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.FilenameUtils;

public class MimeUtils {

    /**
     * Filled once during class initialisation. Keys are extensions exactly as written in the XML,
     * and a repeated extension keeps its last type.
     */
    private static Map<String, String> mimeMap;

    static {
        try {
            JAXBContext jc = JAXBContext.newInstance(MimeList.class);
            Unmarshaller u = jc.createUnmarshaller();
            MimeList mimeList = (MimeList) u.unmarshal(MimeUtils.class.getResource("/mime.xml"));

            mimeMap = Maps.newHashMap();

            for (MimeType mimeType : mimeList.mimeTypes) {
                mimeMap.put(mimeType.ext, mimeType.type);
            }
        } catch (Exception ex) {
            // On any load failure the map holds only the "default" entry. After a successful load,
            // "default" exists only if the XML defines it.
            mimeMap = Maps.newHashMap();
            mimeMap.put("default", "application/octet-stream");
        }
    }

    /**
     * The lookup is case-sensitive. A missing or empty type falls back to the "default" entry,
     * which is null when no such entry exists.
     */
    public static String getMimeType(String ext) {
        String type = mimeMap.get(ext);

        return (Strings.isNullOrEmpty(type))?mimeMap.get("default"):type;
    }

    /**
     * A null or empty name is treated as "image.png". The name is lowercased first, so "Photo.JPG"
     * looks up "jpg", and a name with no extension looks up "".
     */
    public static String getMimeFileName(String fileName) {
        if (Strings.isNullOrEmpty(fileName)) {
            fileName = "image.png";
        }

        return getMimeType(FilenameUtils.getExtension(fileName.toLowerCase()));
    }

    /**
     * Content is sniffed only when the name lookup returns null, which cannot happen with the
     * fallback map because its "default" entry is always set.
     */
    public static String getMimeTypeOfFile(File file, String filename) {
        String mimeType = getMimeFileName(filename);

        if (mimeType != null) {
            return mimeType;
        }

        // BufferedInputStream supplies the mark/reset support that guessContentTypeFromStream
        // needs to peek at the leading bytes.
        try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
            mimeType = URLConnection.guessContentTypeFromStream(is);
        } catch (IOException exception) {
            // A read failure or unrecognised content both end as "text/plain".
            mimeType = "text/plain";
        }

        if (mimeType == null) {
            mimeType = "text/plain";
        }

        return mimeType;
    }
}
