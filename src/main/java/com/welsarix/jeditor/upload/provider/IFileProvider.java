package com.welsarix.jeditor.upload.provider;

import javax.servlet.http.HttpServletResponse;

public interface IFileProvider {
    /**
     * This begins the process of writing the file with the given id to the
     * response stream.
     *
     * @param fileId stored file id
     * @param resp HttpServletResponse
     */
    void storeFileToResponse(String fileId, HttpServletResponse resp);
}
