/*
 * Upload processor that stores the request's first file part on disk. It takes the single file
 * item from the request and asks the FileStore for a new empty file. It writes the item's bytes
 * into that file and maps the file's temporary name to a public filename. The public name becomes
 * the upload id in the result map, next to the client's original filename.
 */
package com.welsarix.jeditor.upload.model;

import com.welsarix.jeditor.resource.PRBundle;
import com.welsarix.jeditor.upload.storage.FileStore;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

public class UploadFSProcessor extends UploadProcessor{

    private final FileStore fileStore;

    public UploadFSProcessor(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    @Override
    public Map<String, String> upload(HttpServletRequest request) throws Exception {
        FileItem fileItem = getOneFileItem(request);
        if (fileItem == null) {
            throw new Exception(PRBundle.getText("system.noFileInRequest"));
        }
        // The file must exist before fileItem.write, because the public name is derived from this
        // file's name.
        File attach = createUniqueFile();
        fileItem.write(attach);
        String publicFilename = getPublicFilename(attach.getName());
        return getUploadMap(publicFilename, fileItem.getName(), request);
    }

    private File createUniqueFile() throws Exception
    {
        return fileStore.createEmptyFile();
    }

    private String getPublicFilename(String tempFilename) {
        return fileStore.getPublicFilenameFromTempFilename(tempFilename);
    }

}
