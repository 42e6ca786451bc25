// Stand-in for Jira's IssueLinkService and IssueLinkManager, with the seed's link types (IssueLinkType) and stored links (IssueLink).
package standin;

import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.Direction;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class HostLinks implements IssueLinkService, IssueLinkManager {
    @Override
    public Collection<IssueLinkType> getIssueLinkTypes() { return new ArrayList<>(HostJira.linkTypes.values()); }

    @Override
    public IssueLink getIssueLink(Long sourceId, Long destinationId, Long linkTypeId) {
        return HostJira.links.values().stream().filter(l -> Objects.equals(l.sourceId, sourceId)
                && Objects.equals(l.destinationId, destinationId) && Objects.equals(l.typeId, linkTypeId)).findFirst().orElse(null);
    }

    /** Links from the issue (direction OUT) to each key's issue; any missing type, issue or permission fails the whole batch. */
    @Override
    public AddIssueLinkValidationResult validateAddIssueLinks(ApplicationUser user, Issue issue, Long linkTypeId, Direction direction,
                                                              Collection<String> linkKeys, boolean excludeSystemLinks) {
        ErrorCollection errors = new ErrorCollection();
        List<Link> links = new ArrayList<>();
        if (linkTypeId == null || !HostJira.linkTypes.containsKey(linkTypeId)) errors.addErrorMessage("No link type " + linkTypeId + ".");
        // Being a member of the issue's project is enough to link here, whereas Jira checks the
        // Link Issues project permission.
        if (!HostJira.member(user, issue.getProjectObject())) errors.addErrorMessage("You do not have the permission to link issues.");
        for (String key : linkKeys) {
            HostIssue other = HostJira.stored(key);
            if (other == null) {
                errors.addError("linkKey", "The issue " + key + " does not exist.");
            } else if (other.id.equals(issue.getId())) {
                errors.addError("linkKey", "You cannot link an issue to itself.");
            } else {
                // The direction and excludeSystemLinks arguments are ignored, so the given issue
                // is always the source. Jira makes the other issue the source for an inward
                // direction.
                links.add(new Link(null, issue.getId(), other.id, linkTypeId));
            }
        }
        return new Add(errors, links);
    }

    @Override
    public void addIssueLinks(ApplicationUser user, AddIssueLinkValidationResult result) {
        if (!result.isValid()) throw new IllegalStateException("Invalid link validation result");
        for (Link link : ((Add) result).links) {
            if (getIssueLink(link.sourceId, link.destinationId, link.typeId) == null) {
                Long id = HostJira.ids.incrementAndGet();
                HostJira.links.put(id, new Link(id, link.sourceId, link.destinationId, link.typeId));
            }
        }
    }

    @Override
    public DeleteIssueLinkValidationResult validateDelete(ApplicationUser user, Issue issue, IssueLink issueLink) {
        ErrorCollection errors = new ErrorCollection();
        if (!(issueLink instanceof Link) || !HostJira.links.containsKey(((Link) issueLink).id)) errors.addErrorMessage("The link does not exist.");
        else if (!HostJira.member(user, issue.getProjectObject())) errors.addErrorMessage("You do not have the permission to delete links.");
        return new Delete(errors, (Link) issueLink);
    }

    @Override
    public void delete(DeleteIssueLinkValidationResult result) {
        if (!result.isValid()) throw new IllegalStateException("Invalid link validation result");
        HostJira.links.remove(((Delete) result).link.id);
    }

    @Override
    public boolean isLinkingEnabled() { return Services.get(HostProperties.class).getOption("jira.option.issuelinking"); }

    public static final class Type implements IssueLinkType {
        private final Long id;
        private final String name;

        Type(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public Long getId() { return id; }

        @Override
        public String getName() { return name; }
    }

    public static final class Link implements IssueLink {
        private final Long id, sourceId, destinationId, typeId;

        Link(Long id, Long sourceId, Long destinationId, Long typeId) {
            this.id = id;
            this.sourceId = sourceId;
            this.destinationId = destinationId;
            this.typeId = typeId;
        }

        public Long getId() { return id; }

        public Long getSourceId() { return sourceId; }

        public Long getDestinationId() { return destinationId; }

        public Long getLinkTypeId() { return typeId; }
    }

    static final class Add extends AddIssueLinkValidationResult {
        final List<Link> links;

        Add(ErrorCollection errors, List<Link> links) {
            super(errors);
            this.links = links;
        }
    }

    static final class Delete extends DeleteIssueLinkValidationResult {
        final Link link;

        Delete(ErrorCollection errors, Link link) {
            super(errors);
            this.link = link;
        }
    }
}
