// Stand-in for com.atlassian.jira.issue.attachment.CreateAttachmentParamsBean: only what this plug-in calls.
package com.atlassian.jira.issue.attachment;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import java.io.File;
import java.util.Date;

public class CreateAttachmentParamsBean {
    private final File file;
    private final String filename;
    private final String contentType;
    private final ApplicationUser author;
    private final Issue issue;
    private final Date createdTime;
    private final Boolean copySourceFile;

    private CreateAttachmentParamsBean(Builder b) {
        file = b.file; filename = b.filename; contentType = b.contentType; author = b.author;
        issue = b.issue; createdTime = b.createdTime; copySourceFile = b.copySourceFile;
    }

    public File getFile() { return file; }
    public String getFilename() { return filename; }
    public String getContentType() { return contentType; }
    public ApplicationUser getAuthor() { return author; }
    public Issue getIssue() { return issue; }
    public Date getCreatedTime() { return createdTime; }
    public Boolean getCopySourceFile() { return copySourceFile; }

    public static class Builder {
        private File file;
        private String filename;
        private String contentType;
        private ApplicationUser author;
        private Issue issue;
        private Date createdTime;
        private Boolean copySourceFile;

        public Builder file(File file) { this.file = file; return this; }
        public Builder filename(String filename) { this.filename = filename; return this; }
        public Builder contentType(String contentType) { this.contentType = contentType; return this; }
        public Builder author(ApplicationUser author) { this.author = author; return this; }
        public Builder issue(Issue issue) { this.issue = issue; return this; }
        public Builder createdTime(Date createdTime) { this.createdTime = createdTime; return this; }
        public Builder copySourceFile(Boolean copySourceFile) { this.copySourceFile = copySourceFile; return this; }
        public CreateAttachmentParamsBean build() { return new CreateAttachmentParamsBean(this); }
    }
}
