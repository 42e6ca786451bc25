// Stand-in for Jira's attachment (Attachment): its content is the file <home>/attachments/<id>.
package standin;

import com.atlassian.jira.issue.attachment.Attachment;
import org.ofbiz.core.entity.GenericValue;

import java.io.File;
import java.sql.Timestamp;

public final class HostAttachment implements Attachment {
    private final Long id, issueId, filesize;
    private final String filename, mimetype, author;
    private volatile Timestamp created;

    HostAttachment(Long id, Long issueId, String filename, String mimetype, Long filesize, Timestamp created, String author) {
        this.id = id;
        this.issueId = issueId;
        this.filename = filename;
        this.mimetype = mimetype;
        this.filesize = filesize;
        this.created = created;
        this.author = author;
    }

    @Override
    public Long getId() { return id; }

    @Override
    public String getFilename() { return filename; }

    @Override
    public String getMimetype() { return mimetype; }

    @Override
    public Long getFilesize() { return filesize; }

    @Override
    public Timestamp getCreated() { return created; }

    @Override
    public GenericValue getGenericValue() {
        HostValue row = new HostValue(stored -> created = (Timestamp) stored.get("created"));
        row.set("id", id);
        row.set("issue", issueId);
        row.set("filename", filename);
        row.set("mimetype", mimetype);
        row.set("filesize", filesize);
        row.set("created", created);
        row.set("author", author);
        return row;
    }

    public Long getIssueId() { return issueId; }

    /** The stored content. */
    public File file() { return file(id); }

    /**
     * Every file lies straight under <home>/attachments, named by the attachment id alone, unlike
     * Jira, which nests attachment files in folders for the project and the issue.
     */
    static File file(Long id) { return Host.get().home.resolve("attachments").resolve(String.valueOf(id)).toFile(); }
}
