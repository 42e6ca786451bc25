/*
 * Serves a bundled editor resource from the classpath under /includes/ckeditor2/. The resource can
 * first pass through a preprocessor set with setPreProvider, and is then streamed with the cache
 * headers the stream overload chooses.
 */
package com.welsarix.jeditor.upload.provider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

public class CkFilesProvider extends AbsFileProvider implements IFileProvider {
    
    @Override
    public void storeFileToResponse(String fileId, HttpServletResponse resp) {
        InputStream is = getClass().getResourceAsStream("/includes/ckeditor2/" + fileId);
        // A missing resource gets a 500 carrying the id in the message; if sendError itself fails,
        // only the status is set.
        if (is == null) {
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to stream resource [" + fileId + "]");
            } catch (IOException e) {
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            return;
        }
        InputStream bis = new BufferedInputStream(is);
        // The stream returned by preprocess is what gets written, in place of the raw resource.
        if(preProvider != null){
            bis = preProvider.preprocess(bis);
        }
        try {
            writeFileToResponse(bis, resp, fileId);
        } catch(Exception ex) {
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
