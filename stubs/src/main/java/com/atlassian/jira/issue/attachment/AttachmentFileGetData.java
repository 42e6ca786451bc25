// Stand-in for com.atlassian.jira.issue.attachment.AttachmentFileGetData: only what this plug-in calls.
package com.atlassian.jira.issue.attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class AttachmentFileGetData {
    private final File file;

    public AttachmentFileGetData(File file) {
        this.file = file;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
