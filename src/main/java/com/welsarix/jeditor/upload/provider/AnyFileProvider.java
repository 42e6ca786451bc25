/*
 * Streams bytes to an HTTP response from one of two sources: a file on disk named directly by the
 * caller, or a Jira issue attachment read through the attachment store. Both paths hand the bytes
 * to the inherited writeFileToResponse overloads. Any exception thrown while writing is logged and
 * turned into status 500 instead of propagating.
 */
package com.welsarix.jeditor.upload.provider;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.attachment.AttachmentFileGetData;
import com.atlassian.jira.issue.attachment.StreamAttachmentStore;

import java.io.File;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

public class AnyFileProvider extends AbsFileProvider implements IFileProvider {

    @Override
    public void storeFileToResponse(String fileId, HttpServletResponse resp) {
        // An empty id ends the call with nothing written and the status left untouched; a null id
        // throws here, outside the try.
        if(fileId.isEmpty()) {
            return;
        }

        try {
            File imgFile = new File(fileId);
            writeFileToResponse(imgFile, resp);
        } catch (Exception ex) {
            log.info("JEditor AnyFileProvider: Exception in storeFileToResponse ---- {}", ex.getMessage());
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    public void storeAttachmentToResponse(Attachment attachment, HttpServletResponse resp) {
        StreamAttachmentStore streamAttachmentStore =
                ComponentAccessor.getComponent(StreamAttachmentStore.class);
        InputStream inputStream =
                new AttachmentFileGetData(streamAttachmentStore.getAttachmentPath(attachment))
                        .getInputStream();
        try {
            // The attachment's file name selects the Cache-Control value in the stream overload,
            // which also closes the stream after piping it.
            writeFileToResponse(inputStream, resp, attachment.getFilename());
        } catch (Exception ex) {
            log.error("JEditor AnyFileProvider: Exception in storeAttachmentToResponse: {}", ex.getMessage());
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
