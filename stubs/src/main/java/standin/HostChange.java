// Stand-in for Jira's change group (ChangeHistory, and the "ChangeGroup" GenericValue an IssueEvent carries as its change log).
package standin;

import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.history.ChangeItemBean;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

public final class HostChange extends HostValue implements ChangeHistory {
    private final List<ChangeItemBean> items;

    HostChange(Long id, Long issueId, String author, List<ChangeItemBean> items) {
        super(null);
        this.items = List.copyOf(items);
        set("id", id);
        set("issue", issueId);
        set("author", author);
        set("created", new Timestamp(System.currentTimeMillis()));
        related.put("ChildChangeItem", this.items.stream().map(HostChange::row).collect(Collectors.toList()));
    }

    private static HostValue row(ChangeItemBean item) {
        HostValue row = new HostValue(null);
        row.set("fieldtype", item.getFieldType());
        row.set("field", item.getField());
        row.set("oldvalue", item.getFrom());
        row.set("oldstring", item.getFromString());
        row.set("newvalue", item.getTo());
        row.set("newstring", item.getToString());
        return row;
    }

    public Long getIssueId() { return (Long) get("issue"); }

    @Override
    public List<ChangeItemBean> getChangeItemBeans() { return items; }
}
