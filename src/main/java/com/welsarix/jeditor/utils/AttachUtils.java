/*
 * Static helpers for Jira issue attachments: they choose a directory under the shared data home
 * for uploaded files, create attachments through the AttachmentManager, find attachments by id or
 * by file name under several name decodings, and build attachment and thumbnail URLs. Methods that
 * need a Jira component fetch it from ComponentAccessor on each call, so the class keeps no state
 * beyond its logger and needs no set-up order. The by-name and by-id lookups return null instead
 * of throwing when input is missing or the manager call fails.
 */
package com.welsarix.jeditor.utils;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.util.AttachmentConfigManager;
import com.atlassian.jira.config.util.JiraHome;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.attachment.CreateAttachmentParamsBean;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.google.common.base.Strings;
import com.welsarix.jeditor.mail_handler.MailUtils;
import com.welsarix.jeditor.utils.mime.MimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachUtils {
    private static final Logger log = LoggerFactory.getLogger(AttachUtils.class);

    /**
     * Returns a directory path by preference: an existing data/attachments directory, then an
     * existing data/jeditor directory, and otherwise it creates data/jeditor/ck_upload_store and
     * returns data/jeditor. It returns null when the data directory cannot be resolved, a
     * canonical path fails, or the directories cannot be created, so callers must handle null.
     */
    public static String getAttachPath() {
        JiraHome jiraHome = ComponentAccessor.getComponent(JiraHome.class);
        File dataDir;
        try {
            dataDir = jiraHome.getDataDirectory();
        } catch (IllegalStateException e) {
            log.error("JEditor Attachment Utils: unable to resolve the DATA directory: <jira shared home>/data", e);
            return null;
        }

        // listFiles gives null when the data directory is missing or unreadable; the search is
        // then skipped and the code falls through to the creation branch.
        final File[] itemsInDataDir = dataDir.listFiles();
        if (itemsInDataDir != null) {
            // if /data/attachments already exists use it
            final File attachmentsDir = Arrays.stream(itemsInDataDir)
                    .filter(item -> item.getName().equals("attachments") && item.isDirectory())
                    .findFirst()
                    .orElse(null);
            // data/attachments is checked first, so it wins when both it and data/jeditor exist.
            if (attachmentsDir != null) {
                try {
                    return attachmentsDir.getCanonicalPath();
                } catch (IOException e) {
                    log.error("JEditor Attachment Utils: unable to resolve the canonical path of <jira shared home>/data/attachments", e);
                    return null;
                }
            }

            // if /data/jeditor exists use it
            final File jeditorDir = Arrays.stream(itemsInDataDir)
                    .filter(item -> item.getName().equals("jeditor") && item.isDirectory())
                    .findFirst()
                    .orElse(null);
            if (jeditorDir != null) {
                try {
                    return jeditorDir.getCanonicalPath();
                } catch (IOException e) {
                    log.error("JEditor Attachment Utils: unable to resolve the canonical path of <jira shared home>/data/jeditor", e);
                    return null;
                }
            }
        }

        // otherwise create /data/jeditor/ck_upload_store and use /data/jeditor
        String jeditoCkUploadStorePath = dataDir.getPath() + File.separator + "jeditor" + File.separator + "ck_upload_store";
        // createDirectories also builds the missing parents and does not fail when the directories
        // already exist, so repeated calls are harmless. For a data directory D holding neither
        // folder, this creates D/jeditor/ck_upload_store and returns D/jeditor, a path that is not
        // canonicalised, unlike the two branches above.
        try {
            Files.createDirectories(Paths.get(jeditoCkUploadStorePath));
        } catch (IOException e) {
            log.error("JEditor Attachment Utils: unable to create path for attachments {}", jeditoCkUploadStorePath, e);
            return null;
        }
        return dataDir.getPath() + File.separator + "jeditor";
    }

    /**
     * Reads the global attachment switch on each call, so a changed setting takes effect without a
     * restart of this code.
     */
    public static boolean isAttachEnabled() {
        AttachmentConfigManager attachmentConfigManager = ComponentAccessor.getComponent(AttachmentConfigManager.class);
        return attachmentConfigManager.isAttachmentsEnabled();
    }

    /**
     * Creates a Jira attachment on the issue from a file on disk, with the current user as author
     * and the current time as creation time. Any failure in the MIME lookup or in the manager
     * propagates to the caller, and the returned ChangeItemBean is the manager's record of the
     * change.
     */
    public static ChangeItemBean attachImage(File file, String fileName, Issue issue) throws Exception {
        CreateAttachmentParamsBean.Builder builder = new CreateAttachmentParamsBean.Builder();
        // The content type is derived from both the file and the given name. copySourceFile(TRUE)
        // asks the manager to copy the source file rather than take it over.
        CreateAttachmentParamsBean attachmentParamsBean = builder.file(file)
                .filename(fileName)
                .contentType(MimeUtils.getMimeTypeOfFile(file, fileName))
                .author(SystemUtils.currentUser())
                .issue(issue)
                .createdTime(Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()))
                .copySourceFile(Boolean.TRUE)
                .build();
        AttachmentManager attachmentManager = ComponentAccessor.getComponent(AttachmentManager.class);
        return attachmentManager.createAttachment(attachmentParamsBean);
    }

    /**
     * Scans the issue's attachments in manager order and returns the first whose stored name
     * equals the given name, its MIME-decoded form, or its Latin-1 to UTF-8 recoded form. Any
     * exception ends the whole search with null, which callers cannot tell apart from "not found".
     */
    public static Attachment getIssueAttachByName(Issue issue, String fileName) {
        if (issue == null)
            return null;
        if (Strings.isNullOrEmpty(fileName))
            return null;
        AttachmentManager attachmentManager = ComponentAccessor.getComponent(AttachmentManager.class);
        try {
            for (Attachment i : attachmentManager.getAttachments(issue)) {
                String attachmentFileName = i.getFilename();
                if (attachmentFileName.equals(fileName))
                    return i;
                // The two alternate spellings depend only on fileName, so each is the same on
                // every pass; they are checked only after the exact match fails for that
                // attachment.
                String mimeFileName = MailUtils.fixMimeEncodedFilename(fileName);
                if (attachmentFileName.equals(mimeFileName))
                    return i;
                String latin1FileName = EncodingUtils.recodeLatinToUtf8(fileName);
                if (attachmentFileName.equals(latin1FileName))
                    return i;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Variant that searches a list the caller already holds. A null list falls back to the
     * manager-based lookup above, while a non-null list, even an empty one, is searched only, and
     * only the raw and URL-decoded names are tried here, not the MIME or Latin-1 forms.
     */
    public static Attachment getIssueAttachByName(Issue issue, String fileName, List<Attachment> attachments) {
        if (issue == null)
            return null;
        if (Strings.isNullOrEmpty(fileName))
            return null;

        if (attachments == null) {
            return getIssueAttachByName(issue, fileName);
        }

        // match either the URI-decoded name or the name as given
        String fixedName = fileName;
        try {
            // Example: "my%20file.png" decodes to "my file.png", and "a+b.png" decodes to "a
            // b.png", so the raw name is also compared below to still match a stored name that
            // contains '+'.
            fixedName = AttachUtils.decodeURIComponent(fileName);
        } catch (Exception e) {
            // not a URI-encoded name (e.g. a stray '%'): only the name as given is matched
        }
        for (Attachment i: attachments) {
            // Objects.equals keeps an attachment with a null file name from throwing.
            if (Objects.equals(i.getFilename(), fixedName) || Objects.equals(i.getFilename(), fileName)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Both null and 0 count as no id and give null without calling the manager.
     */
    public static Attachment getIssueAttachById(Issue issue, Long id) {
        if (issue == null)
            return null;
        if (id == null || id == 0)
            return null;
        AttachmentManager attachmentManager = ComponentAccessor.getComponent(AttachmentManager.class);
        try {
            for (Attachment i : attachmentManager.getAttachments(issue))
                if (i.getId().equals(id))
                    return i;
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Unlike the lookups above, this has no null check and lets manager exceptions through.
     */
    public static List<Attachment> getIssueAttachments(Issue issue) {
        AttachmentManager attachmentManager = ComponentAccessor.getComponent(AttachmentManager.class);
        return attachmentManager.getAttachments(issue);
    }

    /**
     * Null and empty input are returned unchanged. Otherwise the text is decoded as UTF-8 form
     * encoding, so '+' becomes a space, and a malformed escape such as a lone '%' throws
     * IllegalArgumentException.
     */
    public static String decodeURIComponent(String uriComponent) throws UnsupportedEncodingException {
        if (Strings.isNullOrEmpty(uriComponent))
            return uriComponent;
        return URLDecoder.decode(uriComponent, StandardCharsets.UTF_8.toString());
    }

    /**
     * URLEncoder uses form encoding, so spaces become '+': an attachment with id 10100 named "a
     * b.png" and base "B" gives "B/secure/attachment/10100/a+b.png". baseUri is joined with a '/',
     * so a trailing slash on it yields a double slash.
     */
    public static String getAttachmentLink(Attachment attachment, String baseUri) throws UnsupportedEncodingException {
        String attachmentFilename = URLEncoder.encode(attachment.getFilename(), StandardCharsets.UTF_8.toString());
        return String.format("%s/secure/attachment/%s/%s", baseUri, attachment.getId(), attachmentFilename);
    }

    /**
     * Same link shape, but the id string is inserted as given, without any check or encoding.
     */
    public static String getAttachmentLink(String attachmentId, String attachmentFileName, String baseUri) throws UnsupportedEncodingException {
        String attachmentFilename = URLEncoder.encode(attachmentFileName, StandardCharsets.UTF_8.toString());
        return String.format("%s/secure/attachment/%s/%s", baseUri, attachmentId, attachmentFilename);
    }

    /**
     * Same encoding and joining as the attachment link, pointing at the thumbnail path.
     */
    public static String getAttachmentThumb(Attachment attachment, String baseUri) throws UnsupportedEncodingException {
        String attachmentFilename = URLEncoder.encode(attachment.getFilename(), StandardCharsets.UTF_8.toString());
        return String.format("%s/secure/thumbnail/%s/%s", baseUri, attachment.getId(), attachmentFilename);
    }

    /**
     * Returns one fixed base64 literal; nothing is computed, and each call yields an equal string.
     */
    public static String defaultAttachImage() {
        return  "iVBORw0KGgoAAAANSUhEUgAAADwAAAA8CAIAAAC1nk4lAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAAadEVYdFNvZnR3YXJlAFBhaW50Lk5FVCB2My41LjEwMPRyoQAABpNJREFUaEPtmWlv2zAQRPv/f2Tb3Elzn82dPvgBA1aiKMpJjQYIPxiyTO0OZ2d3Kfrb2ycc3z4h5rcv0JuK2hfTn4vp19fXp6enu7u7y8vL09PT4+PjX6vBBV+5yU9MYNqHrGuxPHDswP3Ly8vj4+PV1dXh4eHu7u729vbP1fixGt9XgwvubG1t8SvTWEDQl6YWLWYd0DjA3/39PSAEyufOzs7R0dHZ2dn19fXt7e3v1eCCJXHTmUBnDc7k102All3h4lVSIfjk5AQEsB4QXPA15PlV/aCWvb09o4F+hK7ZfrIXMI1jxsXFhezi21gPnA3cR0uZ9vz8zINCxxQGtfyRoOMVfBBMiBlEfAy33yszeRwjWsOs1sYrrNrsZZo47u/vq93EdBHK8WQgYgqDmMU4150G50Fj+uHhgWiiQihRu53Wp6ZF/VjDuDkKbq57jLdAKzWK2sHBAYhJOK7fCdfHk3zoG7MYBzefFBlczIqkBdqsJ8fNdBz0y252bRgXMemIQqiMViQ+ud/GPQOaXLFQkCgpamEroRTB7AgU50sHHN/c3FgTUYhZviZopWyWlGU4mk6InUnlmh1MM1ZyjHEg0oxS13FkrrfFPck04FAYRq2jYZcGwR0KLc6MIwzxdRYxE9CA0YBjezstU8T5tA7iulG5K6ANDeZseJGyJLkrYjBBZzRI7zCANR75lXXyuDqGUTkuKwkGcWcEsD+VGBXQPMbDJATbHRAoA+5gBfHx6YXXufB+YwCXyVAoYvp5HteU1OIOp+3yWgHNw5Bn4XQBgpawUgZYz83QOb5wGnE3z0DMlpWbCiYW4ginzgRGtWzXNX1+fs5acVMWCqxzn6GmB2so0RN3yROZI5sNELv4kgKuy9qCF+LMnN42zsODhZolmBiDDnp+AiLcpDKmN7EGGyocI+hyzWVYyl6LHVREU6umY4Vp+ypuyuo2CzrFpNyRulqotVZQNFx5VUsDd9QAa9+Y7Apo3OMDSvpBl2lEBcQTaQdb9OR0ELFGLWPcpTtWa1lEZl2gsQ4rfKbmT8lDBCxSJTAsiN7HAjKzVtjzrPGOBmjR8zjP8tkFGo5TJkuBjjWte7sXA2SK3pQFsS+LVLdUBvO4ATpMET1gAKYLtKW03DQ3EpHkc2FAD8dWN19pqfdA1JrFvicRmWxL5/Fe0CyxzICGPNLVQJOqR9Zbj9Gl1KZJofLZRBQlKYEFTP1D0KCXaTkGtPXYm/8paASdnkepCuKAVtZLmUarXUwTU3gi09NCezRNNO15clwKl+vsrrJJbFSP7Mw01QXakmdfzatKtbm4oaMws1vAOo3XAm/1KGF5qoQRVNTWdJxiGWssuAs0gdb3YN84LnmGHhbT8+zS2QaJmyC45QI6v6KidsnTr++Ovc2FugFo8kkVaqJkOjsQEbivIDg4gPIUNaBzxxdV7IDYZJ0a6Qm6o24Ao7eN41h15p1nrOk0tiC2Pjjc0HptcPnKAhqI+akEzVLdG1ePhOr7ad9ny63pgOn0PDMvHcTgJD5egEApT7UVF1Ou070xrTTLLpVdf92iG2WhkYde8wnHdhARCwi+3Sq5bcKOBCcyU2Rj1mQ1UBqfOsqqg2bR9oiUKu6UO3o33NBsdSuHiq/yOpg5+BqmCYuUZd83KCD1NxeWy5OAzhsXdzxpxpM6poN4yj94ky27oByH3eprb26qBFMQ+24QxvWOO5Ogk7++9/OVTyKYt393pNpNCpYXq73qX4fW1WmRnxfu5iVrGWjXhzo9RUCdgk49Rqllcajysegm1nCBI9zZjxuPzxxAuhMnXlQAEs7jzfJMaBGyxmTDYm1GhKlCC+SRsoUePGcyne0gU/mx3gIiZQ9xcDR7cDrJdMTq4bT1WFWsB27qKTl2w0Nyl+/zU4/MH6rzJIY8qnr/vxYDHFBAMEkVygVq9qTTzF5T03kME2QGuD2t8uAnYynx5bOEEYOYJZgeRvZEsotpDUGDFZR0dKcx2GD0oA9inqV+wy7CI21CRI+RXtA6o+qhEP+SYwFwM3tqX4KIER50/f4rkg3WrDC0Ng+6jJfU4tI3dput7wFl0AchTk4zjcm+9jIwoiRKHX+YPMYhgxuqtWcxbqaBYldHRcQasVK5+PT0mviINUv1GK1HDOM580y3OwIQ/SMCNBnu/vJnuFgZTGMyOd3uHbMreRfo9CBAwCihh2yqAXGHV+LABV+NQE8BnoXbq+lOQ5uc9gFMbxLuF9ObZftLHpvi+w8EFhwiq1wUvQAAAABJRU5ErkJggg==";
    }

    /**
     * Returns null for a null event, an event without a comment, or any exception while reading
     * it, so null does not tell these cases apart.
     */
    public static String getCommentBody(IssueEvent issueEvent) {
        if (issueEvent == null)
            return null;
        try {
            Comment comment = issueEvent.getComment();
            if (comment == null)
                return null;
            return comment.getBody();
        } catch (Exception e) {
            return null;
        }
    }
}
