// Stand-in for Jira's AttachmentManager, AttachmentService, AttachmentConfigManager and StreamAttachmentStore: files under <home>/attachments/.
package standin;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.attachment.AttachmentService;
import com.atlassian.jira.config.util.AttachmentConfigManager;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.attachment.CreateAttachmentParamsBean;
import com.atlassian.jira.issue.attachment.StreamAttachmentStore;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.project.Project;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

public final class HostAttachments implements AttachmentManager, AttachmentService, AttachmentConfigManager, StreamAttachmentStore {
    @Override
    public List<Attachment> getAttachments(Issue issue) {
        return HostJira.attachments.values().stream().filter(a -> a.getIssueId().equals(issue.getId())).collect(Collectors.toList());
    }

    /** Copies (copySourceFile TRUE) or moves the file into the store; the change item's "to" is the attachment id. */
    @Override
    public ChangeItemBean createAttachment(CreateAttachmentParamsBean params) {
        Issue issue = params.getIssue();
        if (issue == null || HostJira.copy(issue.getId()) == null) throw new IllegalArgumentException("No issue to attach to");
        Long id = HostJira.ids.incrementAndGet();
        Path target = HostAttachment.file(id).toPath();
        try {
            Files.createDirectories(target.getParent());
            if (Boolean.TRUE.equals(params.getCopySourceFile())) {
                Files.copy(params.getFile().toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.move(params.getFile().toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            }
            Timestamp created = new Timestamp(params.getCreatedTime() != null ? params.getCreatedTime().getTime() : System.currentTimeMillis());
            HostJira.attachments.put(id, new HostAttachment(id, issue.getId(), params.getFilename(), params.getContentType(),
                    Files.size(target), created, HostJira.name(params.getAuthor())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ChangeItemBean("jira", "Attachment", null, null, String.valueOf(id), params.getFilename());
    }

    @Override
    public boolean canCreateAttachments(JiraServiceContext context, Project project) {
        // Grants by HostJira.member alone. It never asks isAttachmentsEnabled and adds no error to
        // the context, unlike Jira's attachment service, which also requires attachments to be
        // enabled and the create-attachments permission.
        return HostJira.member(context.getLoggedInUser(), project);
    }

    @Override
    public boolean isAttachmentsEnabled() { return Services.get(HostProperties.class).getOption("jira.option.allowattachments"); }

    @Override
    public File getAttachmentPath(Attachment attachment) { return HostAttachment.file(attachment.getId()); }
}
