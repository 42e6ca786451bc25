/*
 * Base class for upload processors. Subclasses implement upload() and use the two package-private
 * helpers: getOneFileItem pulls the first file part out of a multipart request, and getUploadMap
 * builds the response map. That map holds "uploadID", "file" and a "link" pointing at the
 * controller chosen from the request URL.
 */
package com.welsarix.jeditor.upload.model;

import com.atlassian.jira.component.ComponentAccessor;
import com.google.common.collect.Maps;
import com.welsarix.jeditor.utils.ServletUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang3.math.NumberUtils;

public abstract class UploadProcessor {

    public abstract Map<String, String> upload(HttpServletRequest request) throws Exception;

    private String constructLink(String controller, String imageId, String fileName) throws UnsupportedEncodingException {
        // Only the file name is URL-encoded, as UTF-8 with spaces turned into "+". The controller
        // and image id go in unchanged. For example, controller "c", id "42" and name "a b.png"
        // give "c?imgId=42&fileName=a+b.png".
        return String.format("%s?imgId=%s&fileName=%s", controller, imageId, URLEncoder.encode(fileName, StandardCharsets.UTF_8));
    }

    private String getControllerProvider(HttpServletRequest req) {
        return ServletUtils.getProviderByUploader(req.getRequestURL().toString());
    }

    /**
     * Here uploadID is the stored public name and file is the client's original name; the same two
     * values are built into the link.
     */
    Map<String, String> getUploadMap(String uploadID, String file, HttpServletRequest request) throws UnsupportedEncodingException {
        Map<String, String> ret = Maps.newHashMap();
        ret.put("uploadID", uploadID);
        ret.put("file", file);
        ret.put("link", constructLink(getControllerProvider(request), uploadID, file));
        return ret;
    }

    FileItem getOneFileItem(HttpServletRequest request) throws Exception {
        DiskFileItemFactory fileItemFactory = new DiskFileItemFactory();
        ServletFileUpload uploadHandler = new ServletFileUpload(fileItemFactory);
        // A request may have at most 10 parts, and each part's headers at most 1024 bytes.
        // Exceeding either makes parseRequest throw.
        uploadHandler.setFileCountMax(10);
        uploadHandler.setPartHeaderSizeMax(1024);
        // If the property is missing or not a number, NumberUtils.toLong falls back to 10 * 1024 *
        // 1024 = 10485760 bytes.
        long maxFileSize = NumberUtils.toLong(ComponentAccessor.getApplicationProperties().getText("webwork.multipart.maxSize"), 10 * 1024 * 1024); //10 MB

        List<FileItem> items = uploadHandler.parseRequest(request);
        // Only the first non-form-field part is checked and returned, and any later file parts are
        // ignored. That first file is rejected with an exception if it is larger than the limit,
        // and null is returned when the request has no file part.
        for (FileItem item : items)
            if (!item.isFormField()) {
                if (item.getSize() > maxFileSize) {
                    throw new Exception("The maximum file upload size is " + maxFileSize + " bytes. The requested upload size is " + item.getSize() + " bytes.");
                } else {
                    return item;
                }
            }
        return null;
    }

}
