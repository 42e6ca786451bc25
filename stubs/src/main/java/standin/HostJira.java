// Stand-in host: Jira's projects, issues, comments, attachments, links and fields in memory (from standin/seed.json), their services in the registry, and the calls the host's routes make.
package standin;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.attachment.AttachmentService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.util.AttachmentConfigManager;
import com.atlassian.jira.entity.property.JsonEntityPropertyManager;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.project.ProjectCreatedEvent;
import com.atlassian.jira.event.project.ProjectDeletedEvent;
import com.atlassian.jira.event.project.ProjectUpdatedEvent;
import com.atlassian.jira.event.ProjectCategoryChangeEvent;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.attachment.CreateAttachmentParamsBean;
import com.atlassian.jira.issue.attachment.StreamAttachmentStore;
import com.atlassian.jira.issue.changehistory.ChangeHistoryManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.util.IssueUpdateBean;
import com.atlassian.jira.issue.util.IssueUpdater;
import com.atlassian.jira.mail.MailThreadManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.service.util.handler.MessageUserProcessor;
import com.atlassian.jira.user.ApplicationUser;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

public final class HostJira {
    /** The <jira-renderer> modules by renderer type, filled by the module loader; RendererManager falls back to the wiki renderer. */
    public static final Map<String, JiraRendererPlugin> renderers = new ConcurrentHashMap<>();

    /**
     * One counter numbers issues, comments, projects and change groups alike, unlike Jira, which
     * keeps a separate id sequence for each kind of entity.
     */
    static final AtomicLong ids = new AtomicLong();
    static final Map<Long, HostCategory> categories = new ConcurrentSkipListMap<>();
    static final Map<String, HostIssueType> issueTypes = new ConcurrentSkipListMap<>();
    static final Map<String, HostFieldLayout> layouts = new ConcurrentSkipListMap<>();
    static final Map<String, HostCustomField> customFields = new ConcurrentSkipListMap<>();
    static final Map<Long, HostProject> projects = new ConcurrentSkipListMap<>();
    static final Map<Long, HostIssue> issues = new ConcurrentSkipListMap<>();
    static final Map<Long, HostComment> comments = new ConcurrentSkipListMap<>();
    static final Map<Long, HostAttachment> attachments = new ConcurrentSkipListMap<>();
    static final Map<Long, HostChange> changes = new ConcurrentSkipListMap<>();
    static final Map<Long, HostLinks.Type> linkTypes = new ConcurrentSkipListMap<>();
    static final Map<Long, HostLinks.Link> links = new ConcurrentSkipListMap<>();
    static final Map<String, Long> messageIds = new ConcurrentHashMap<>();
    static final Map<String, String> properties = new ConcurrentHashMap<>();

    static final HostProjects PROJECTS = new HostProjects();
    static final HostIssues ISSUES = new HostIssues();
    static final HostFields FIELDS = new HostFields();
    static final HostAttachments ATTACHMENTS = new HostAttachments();
    static final HostLinks LINKS = new HostLinks();
    static final HostIssueMail MAIL = new HostIssueMail();

    private HostJira() {
    }

    /** Loads the seed data and registers the project, issue, field, attachment, link and mail-thread services. */
    public static void install(Host h) {
        List.of(categories, issueTypes, layouts, customFields, projects, issues, comments, attachments, changes, linkTypes, links,
                messageIds, properties, renderers).forEach(Map::clear);
        ids.set(10100);
        Seed seed = h.seed;
        seed.categories.forEach(c -> categories.put(c.id, new HostCategory(c.id, c.name, c.description)));
        seed.issueTypes.forEach(t -> issueTypes.put(t.id, new HostIssueType(t.id, t.name)));
        seed.fieldLayouts.forEach((name, fields) -> layouts.put(name, new HostFieldLayout(fields)));
        seed.customFields.forEach(f -> customFields.put(f.id, new HostCustomField(f.id, f.name, f.type, f.projects)));
        seed.projects.forEach(p -> projects.put(p.id, new HostProject(p.id, p.key, p.name, p.lead, p.categoryId, p.fieldLayout, p.browse)));
        seed.linkTypes.forEach(t -> linkTypes.put(t.id, new HostLinks.Type(t.id, t.name)));
        for (Seed.Issue i : seed.issues) {
            HostProject project = project(i.key.substring(0, i.key.lastIndexOf('-')));
            HostIssue issue = new HostIssue();
            issue.id = ids.incrementAndGet();
            issue.key = i.key;
            issue.projectId = project.getId();
            issue.issueTypeId = i.type;
            issue.summary = i.summary;
            issue.description = i.description;
            issue.environment = i.environment;
            issue.reporter = i.reporter;
            issue.values.putAll(i.fields);
            issue.created = issue.updated = now();
            project.counter.accumulateAndGet(Long.parseLong(i.key.substring(i.key.lastIndexOf('-') + 1)), Math::max);
            issues.put(issue.id, issue);
        }
        Services.put(ProjectManager.class, PROJECTS);
        Services.put(ProjectService.class, PROJECTS);
        Services.put(PermissionManager.class, PROJECTS);
        Services.put(IssueManager.class, ISSUES);
        Services.put(IssueService.class, ISSUES);
        Services.put(IssueFactory.class, ISSUES);
        Services.put(IssueUpdater.class, ISSUES);
        Services.put(ChangeHistoryManager.class, ISSUES);
        Services.put(CommentManager.class, ISSUES);
        Services.put(CustomFieldManager.class, FIELDS);
        Services.put(FieldManager.class, FIELDS);
        Services.put(FieldLayoutManager.class, FIELDS);
        Services.put(IssueTypeManager.class, FIELDS);
        Services.put(ConstantsManager.class, FIELDS);
        Services.put(RendererManager.class, FIELDS);
        Services.put(JsonEntityPropertyManager.class, FIELDS);
        Services.put(AttachmentManager.class, ATTACHMENTS);
        Services.put(AttachmentService.class, ATTACHMENTS);
        Services.put(AttachmentConfigManager.class, ATTACHMENTS);
        Services.put(StreamAttachmentStore.class, ATTACHMENTS);
        Services.put(IssueLinkService.class, LINKS);
        Services.put(IssueLinkManager.class, LINKS);
        Services.put(NotificationSchemeManager.class, MAIL);
        Services.put(MailThreadManager.class, MAIL);
        Services.put(MessageUserProcessor.class, MAIL);
    }

    // ---- calls for the host's routes (they check permissions themselves) ----

    /** Stores a new issue (from IssueFactory.getIssue()) under the next key of its project and fires ISSUE_CREATED. */
    public static Issue createIssue(MutableIssue draft, ApplicationUser user) {
        HostIssue issue = ((HostIssue) draft).copy();
        HostProject project = issue.projectId == null ? null : projects.get(issue.projectId);
        if (project == null) throw new IllegalArgumentException("No project for the new issue");
        if (issue.issueTypeId == null) issue.issueTypeId = issueTypes.keySet().iterator().next();
        if (!issueTypes.containsKey(issue.issueTypeId)) throw new IllegalArgumentException("No issue type " + issue.issueTypeId);
        issue.id = ids.incrementAndGet();
        issue.key = project.getKey() + "-" + project.counter.incrementAndGet();
        if (issue.reporter == null) issue.reporter = name(user);
        issue.created = issue.updated = now();
        issues.put(issue.id, issue);
        publish(new IssueEvent(issue.copy(), user, null, null, params(), EventType.ISSUE_CREATED_ID));
        return issue.copy();
    }

    /** Sets "summary", "description", "environment", "resolution" (a name; null: unresolved) or custom field ids to the given texts and fires ISSUE_UPDATED with the change log. */
    public static Issue updateIssue(String key, Map<String, String> fields, ApplicationUser user) {
        HostIssue issue = required(key).copy();
        fields.forEach((field, value) -> set(issue, field, value));
        return update(user, issue, EventDispatchOption.ISSUE_UPDATED);
    }

    /** Adds a comment and fires ISSUE_COMMENTED. */
    public static Comment addComment(String issueKey, String body, ApplicationUser author) {
        return createComment(required(issueKey), author, body, true);
    }

    public static Comment createComment(Issue issue, ApplicationUser author, String body, boolean dispatch) {
        if (copy(issue.getId()) == null) throw new IllegalArgumentException("No issue " + issue.getKey());
        HostComment comment = new HostComment(ids.incrementAndGet(), issue.getId(), name(author), body);
        comments.put(comment.getId(), comment);
        if (dispatch) {
            publish(new IssueEvent(copy(issue.getId()), author, comment.copy(), null, params(), EventType.ISSUE_COMMENTED_ID));
        }
        return comment.copy();
    }

    /** Changes a comment's body and fires ISSUE_COMMENT_EDITED with the "originalcomment". */
    public static Comment editComment(Long id, String body, ApplicationUser user) {
        HostComment comment = requiredComment(id).copy();
        comment.setBody(body);
        return updateComment(comment, user, true);
    }

    /** Removes a comment and fires ISSUE_COMMENT_DELETED with it, also as the "originalcomment". */
    public static void deleteComment(Long id, ApplicationUser user) {
        HostComment comment = requiredComment(id);
        comments.remove(id);
        Map<String, Object> params = params();
        params.put("originalcomment", comment.copy());
        publish(new IssueEvent(copy(comment.issueId), user, comment.copy(), null, params, EventType.ISSUE_COMMENT_DELETED_ID));
    }

    /** Attaches a copy of the file and fires ISSUE_UPDATED with the "Attachment" change item (its "to" is the attachment id). */
    public static ChangeItemBean attach(String issueKey, File file, String filename, String contentType, ApplicationUser author) {
        HostIssue issue = required(issueKey).copy();
        ChangeItemBean item = ATTACHMENTS.createAttachment(new CreateAttachmentParamsBean.Builder().file(file).filename(filename)
                .contentType(contentType).author(author).issue(issue).copySourceFile(Boolean.FALSE).build());
        IssueUpdateBean bean = new IssueUpdateBean(issue, issue, EventType.ISSUE_UPDATED_ID, author);
        bean.setChangeItems(List.of(item));
        bean.setDispatchEvent(true);
        bean.setParams(params());
        ISSUES.doUpdate(bean, false);
        return item;
    }

    public static HostAttachment attachment(Long id) {
        return attachments.get(id);
    }

    public static Project createProject(String key, String name, String lead, Long categoryId, String fieldLayout, List<String> browseGroups) {
        if (project(key) != null) throw new IllegalArgumentException("A project with key " + key + " exists");
        HostProject project = new HostProject(ids.incrementAndGet(), key, name, lead, categoryId, fieldLayout,
                browseGroups == null ? List.of() : browseGroups);
        projects.put(project.getId(), project);
        publish(new ProjectCreatedEvent());
        return project;
    }

    /** Renames a project and/or moves it to another category (null keeps the value); fires ProjectUpdatedEvent on a new name, ProjectCategoryChangeEvent on a new category. */
    public static Project updateProject(String key, String name, Long categoryId) {
        HostProject old = project(key);
        if (old == null) throw new IllegalArgumentException("No project " + key);
        if (categoryId != null && !categories.containsKey(categoryId)) throw new IllegalArgumentException("No project category " + categoryId);
        Long oldCategory = old.getProjectCategoryObject() == null ? null : old.getProjectCategoryObject().getId();
        HostProject project = new HostProject(old.getId(), key, name == null ? old.getName() : name, old.getLead(),
                categoryId == null ? oldCategory : categoryId, old.getFieldLayout(), old.getBrowseGroups());
        project.counter.set(old.counter.get());
        projects.put(project.getId(), project);
        if (!project.getName().equals(old.getName())) publish(new ProjectUpdatedEvent());
        if (categoryId != null && !categoryId.equals(oldCategory)) publish(new ProjectCategoryChangeEvent());
        return project;
    }

    /** Removes the project with its issues (and their comments, changes, mail threads, attachments and links) and fires ProjectDeletedEvent. */
    public static void deleteProject(String key) {
        HostProject project = project(key);
        if (project == null) throw new IllegalArgumentException("No project " + key);
        projects.remove(project.getId());
        issues.values().removeIf(i -> i.projectId.equals(project.getId()));
        comments.values().removeIf(c -> !issues.containsKey(c.issueId));
        changes.values().removeIf(c -> !issues.containsKey(c.getIssueId()));
        messageIds.values().removeIf(id -> !issues.containsKey(id));
        attachments.values().removeIf(a -> {
            boolean orphan = !issues.containsKey(a.getIssueId());
            if (orphan) a.file().delete();
            return orphan;
        });
        links.values().removeIf(l -> !issues.containsKey(l.getSourceId()) || !issues.containsKey(l.getDestinationId()));
        publish(new ProjectDeletedEvent());
    }

    /** A field's value rendered by the renderer that the field layout of the issue's project names. */
    public static String render(Issue issue, String fieldId, String value) {
        return FIELDS.getRenderedContent(FIELDS.getFieldLayout(issue).getRendererTypeForField(fieldId), value, new IssueRenderContext(issue));
    }

    /** Stores an entity's JSON property; true when it is new. */
    static boolean setEntityProperty(String entityName, Long entityId, String key, String json) {
        return properties.put(entityName + "/" + entityId + "/" + key, json) == null;
    }

    // ---- shared by the services ----

    public static HostProject project(String key) {
        return key == null ? null : projects.values().stream().filter(p -> p.getKey().equals(key)).findFirst().orElse(null);
    }

    /** The stored issue of this key (leading zeros of the number ignored), or null. */
    static HostIssue stored(String key) {
        int dash = key == null ? -1 : key.lastIndexOf('-');
        if (dash < 1) return null;
        String normal;
        try {
            normal = key.substring(0, dash) + "-" + Long.parseLong(key.substring(dash + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        return issues.values().stream().filter(i -> i.key.equals(normal)).findFirst().orElse(null);
    }

    /** The stored comments of an issue. */
    static Stream<HostComment> comments(Long issueId) {
        return comments.values().stream().filter(c -> c.issueId.equals(issueId));
    }

    static HostIssue copy(Long id) {
        HostIssue issue = id == null ? null : issues.get(id);
        return issue == null ? null : issue.copy();
    }

    private static HostIssue required(String key) {
        HostIssue issue = stored(key);
        if (issue == null) throw new IllegalArgumentException("No issue " + key);
        return issue;
    }

    private static HostComment requiredComment(Long id) {
        HostComment comment = id == null ? null : comments.get(id);
        if (comment == null) throw new IllegalArgumentException("No comment " + id);
        return comment;
    }

    /** Sets a system field or a custom field (by id) of an issue copy. */
    static void set(HostIssue issue, String field, String value) {
        switch (field) {
            case "summary": issue.summary = value; break;
            case "description": issue.description = value; break;
            case "environment": issue.environment = value; break;
            case "resolution": issue.resolution = value; break;
            default:
                if (!customFields.containsKey(field)) throw new IllegalArgumentException("No field " + field);
                issue.values.put(field, value);
        }
    }

    /** Stores the changed issue, records its change items and, for ISSUE_UPDATED, fires the event with the change log. */
    static MutableIssue update(ApplicationUser user, MutableIssue changed, EventDispatchOption option) {
        HostIssue before = changed.getId() == null ? null : issues.get(changed.getId());
        if (before == null) throw new IllegalArgumentException("No issue " + changed.getKey());
        List<ChangeItemBean> items = diff(before, changed);
        HostIssue after = store((HostIssue) changed);
        HostChange change = record(after.id, user, items);
        // Any other dispatch option, a specific event type included, fires no event here, while
        // Jira fires the event type that the option names.
        if (option == EventDispatchOption.ISSUE_UPDATED) {
            publish(new IssueEvent(after.copy(), user, null, change, params(), EventType.ISSUE_UPDATED_ID));
        }
        return after.copy();
    }

    static HostIssue store(HostIssue changed) {
        HostIssue issue = changed.copy();
        issue.updated = now();
        issues.put(issue.id, issue);
        return issue;
    }

    static HostComment updateComment(Comment changed, ApplicationUser user, boolean dispatch) {
        HostComment before = requiredComment(changed.getId()).copy();
        HostComment after = before.copy();
        after.setBody(changed.getBody());
        comments.put(after.getId(), after);
        if (dispatch) {
            Map<String, Object> params = params();
            params.put("originalcomment", before);
            publish(new IssueEvent(copy(after.issueId), user, after.copy(), null, params, EventType.ISSUE_COMMENT_EDITED_ID));
        }
        return after.copy();
    }

    /** The change items (field names as Jira records them: system field ids, custom field names) between two states of an issue. */
    static List<ChangeItemBean> diff(Issue before, Issue after) {
        List<ChangeItemBean> items = new ArrayList<>();
        change(items, "jira", "summary", before.getSummary(), after.getSummary());
        change(items, "jira", "description", before.getDescription(), after.getDescription());
        change(items, "jira", "environment", before.getEnvironment(), after.getEnvironment());
        for (HostCustomField field : customFields.values()) {
            change(items, "custom", field.getName(), text(before.getCustomFieldValue(field)), text(after.getCustomFieldValue(field)));
        }
        return items;
    }

    private static void change(List<ChangeItemBean> items, String type, String field, String from, String to) {
        if (!Objects.equals(from, to)) items.add(new ChangeItemBean(type, field, null, from, null, to));
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    /** A change group of the issue, or null when there are no items. */
    static HostChange record(Long issueId, ApplicationUser user, List<ChangeItemBean> items) {
        if (items.isEmpty()) return null;
        HostChange change = new HostChange(ids.incrementAndGet(), issueId, name(user), items);
        changes.put((Long) change.get("id"), change);
        return change;
    }

    static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("eventsource", "action");
        return params;
    }

    static void publish(Object event) {
        EventPublisher publisher = Services.get(EventPublisher.class);
        if (publisher != null) publisher.publish(event);
    }

    static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    static String name(ApplicationUser user) {
        return user == null ? null : user.getName();
    }

    static boolean admin(ApplicationUser user) {
        HostUser known = user == null ? null : HostUser.byName(user.getName());
        return known != null && known.seed.admin;
    }

    /** Admins, and users in one of the project's browse groups, may browse, create, edit, comment, attach and link. */
    static boolean member(ApplicationUser user, Project project) {
        HostUser known = user == null ? null : HostUser.byName(user.getName());
        if (known == null || !(project instanceof HostProject) || !projects.containsKey(project.getId())) return false;
        return known.seed.admin || !Collections.disjoint(known.seed.groups, ((HostProject) project).getBrowseGroups());
    }

    /** Admins and the project lead may administer a project. */
    static boolean projectAdmin(ApplicationUser user, Project project) {
        return user != null && project instanceof HostProject && projects.containsKey(project.getId())
                && (admin(user) || user.getName().equals(((HostProject) project).getLead()));
    }
}
