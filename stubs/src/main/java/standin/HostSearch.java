// Stand-in for Jira's issue search: SearchService over a small JQL subset, the issue searcher of SearchProviderFactory (Lucene documents of the issues), SearchRequestViewBodyWriterUtil and TableLayoutFactory (the navigator columns).
package standin;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.index.ManagedIndexSearcher;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.export.ExportableSystemField;
import com.atlassian.jira.issue.export.FieldExportParts;
import com.atlassian.jira.issue.export.FieldExportPartsBuilder;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.fields.renderer.RenderableField;
import com.atlassian.jira.issue.search.SearchProviderFactory;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.issue.views.util.SearchRequestViewBodyWriterUtil;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.jira.web.component.IssueTableLayoutBean;
import com.atlassian.jira.web.component.TableLayoutFactory;
import com.atlassian.query.Query;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StringField;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Parses and runs a small JQL subset against the shared issue map, serves the results through a
 * minimal issue index and offers one fixed set of navigator columns. parseQuery builds a Jql of
 * AND-joined clauses and sort keys; search copies the issues the searcher may browse, filters them
 * clause by clause, asking the registered JQL functions for issue ids, and then sorts them. Unlike
 * Jira, there is no OR, NOT or parentheses, only project equality, text contains and
 * issue-in-function clauses, and only a few sort fields.
 */
public final class HostSearch implements SearchService, SearchProviderFactory, ManagedIndexSearcher, SearchRequestViewBodyWriterUtil,
        TableLayoutFactory {
    /** The <jql-function> modules by lower-case function name, filled by RouteSearch. */
    static final Map<String, AbstractJqlFunction> functions = new ConcurrentHashMap<>();
    /** The issue navigator columns (field ids) of every user. */
    static final List<String> COLUMNS = List.of("issuetype", "issuekey", "summary", "reporter", "description", "customfield_10000");
    static final Map<String, SystemField> SYSTEM_FIELDS = new LinkedHashMap<>();
    private static final Analyzer ANALYZER = new StandardAnalyzer();
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|[=~(),]|[^\\s=~(),\"']+)");
    private static final Set<String> TEXT_FIELDS = Set.of("summary", "description", "environment", "comment", "text");

    static {
        // Only these six system fields are known here, far fewer than the system fields Jira
        // defines.
        Stream.of(new SystemField("issuekey", "Key", false, Issue::getKey),
                new SystemField("issuetype", "Issue Type", false, i -> HostJira.issueTypes.get(i.getIssueTypeId()).getName()),
                new SystemField("summary", "Summary", false, Issue::getSummary),
                new SystemField("reporter", "Reporter", false, i -> i.getReporter() == null ? null : i.getReporter().getDisplayName()),
                new SystemField("description", "Description", true, Issue::getDescription),
                new SystemField("environment", "Environment", true, Issue::getEnvironment)).forEach(f -> SYSTEM_FIELDS.put(f.getId(), f));
    }

    public static void install(Host host) {
        functions.clear();
        HostSearch search = new HostSearch();
        Services.put(SearchService.class, search);
        Services.put(SearchProviderFactory.class, search);
        Services.put(SearchRequestViewBodyWriterUtil.class, search);
        Services.put(TableLayoutFactory.class, search);
    }

    // ---- the query: clauses joined by AND, then ORDER BY ----

    static final class Jql implements Query {
        final List<Clause> clauses = new ArrayList<>();
        final List<String[]> order = new ArrayList<>();
    }

    static final class Clause implements TerminalClause {
        final String field, value;
        final FunctionOperand function;

        Clause(String field, String value, FunctionOperand function) {
            this.field = field;
            this.value = value;
            this.function = function;
        }
    }

    @Override
    public ParseResult parseQuery(ApplicationUser searcher, String query) {
        MessageSetImpl errors = new MessageSetImpl();
        Jql jql = new Jql();
        try {
            parse(jql, query == null ? "" : query);
        } catch (IllegalArgumentException e) {
            errors.addErrorMessage("Error in the JQL Query: " + e.getMessage());
        }
        return new ParseResult(errors.hasAnyErrors() ? null : jql, errors);
    }

    private static void parse(Jql jql, String text) {
        List<String> t = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (m.find() && m.start() == end) {
            t.add(m.group(1));
            end = m.end();
        }
        if (!text.substring(end).isBlank()) throw new IllegalArgumentException("cannot read '" + text.substring(end).trim() + "'.");
        int[] i = {0};
        while (i[0] < t.size() && !is(t, i[0], "order")) {
            // A clause joined by OR fails here, although Jira accepts it.
            if (!jql.clauses.isEmpty() && !is(t, i[0]++, "and")) throw new IllegalArgumentException("expected AND or ORDER BY at '" + t.get(i[0] - 1) + "'.");
            jql.clauses.add(clause(t, i));
        }
        if (i[0] < t.size()) {
            if (!is(t, ++i[0], "by")) throw new IllegalArgumentException("expected BY after ORDER.");
            do {
                i[0]++;
                String[] sort = {next(t, i).toLowerCase(Locale.ROOT), "asc"};
                if (is(t, i[0], "asc") || is(t, i[0], "desc")) sort[1] = t.get(i[0]++).toLowerCase(Locale.ROOT);
                // Jira can order by most fields; here only these six names are accepted, and
                // anything else is rejected as a parse error.
                if (!List.of("key", "issuekey", "id", "created", "updated", "summary").contains(sort[0])) {
                    throw new IllegalArgumentException("cannot order by '" + sort[0] + "'.");
                }
                jql.order.add(sort);
            } while (is(t, i[0], ","));
            if (i[0] < t.size()) throw new IllegalArgumentException("unexpected '" + t.get(i[0]) + "'.");
        }
    }

    private static Clause clause(List<String> t, int[] i) {
        String field = next(t, i).toLowerCase(Locale.ROOT), operator = next(t, i).toLowerCase(Locale.ROOT);
        if (field.equals("project") && operator.equals("=")) {
            String value = literal(next(t, i));
            if (project(value) == null) throw new IllegalArgumentException("The value '" + value + "' does not exist for the field 'project'.");
            return new Clause(field, value, null);
        }
        if (TEXT_FIELDS.contains(field) && operator.equals("~")) {
            String value = literal(next(t, i));
            if (terms(value).isEmpty()) throw new IllegalArgumentException("The field '" + field + "' does not support searching for '" + value + "'.");
            return new Clause(field, value, null);
        }
        if (List.of("issue", "key", "issuekey", "id").contains(field) && operator.equals("in")) {
            String name = next(t, i);
            if (!functions.containsKey(name.toLowerCase(Locale.ROOT))) throw new IllegalArgumentException("Unable to find JQL function '" + name + "()'.");
            List<String> args = new ArrayList<>();
            if (!is(t, i[0]++, "(")) throw new IllegalArgumentException("expected '(' after " + name + ".");
            while (!is(t, i[0], ")")) {
                if (!args.isEmpty() && !is(t, i[0]++, ",")) throw new IllegalArgumentException("expected ',' or ')' in " + name + "().");
                args.add(literal(next(t, i)));
            }
            i[0]++;
            return new Clause("issue", null, new FunctionOperand(name, args));
        }
        throw new IllegalArgumentException("the field '" + field + "' does not support the operator '" + operator + "'.");
    }

    private static boolean is(List<String> t, int i, String word) {
        return i < t.size() && t.get(i).equalsIgnoreCase(word);
    }

    private static String next(List<String> t, int[] i) {
        if (i[0] >= t.size()) throw new IllegalArgumentException("the query ends too early.");
        return t.get(i[0]++);
    }

    private static String literal(String token) {
        if (token.length() < 2 || token.charAt(0) != '"' && token.charAt(0) != '\'') return token;
        return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
    }

    private static Project project(String value) {
        return HostJira.projects.values().stream().filter(p -> p.getKey().equalsIgnoreCase(value) || p.getName().equalsIgnoreCase(value)
                || p.getId().toString().equals(value)).findFirst().orElse(null);
    }

    /** What Jira's query validation adds to parsing: each function clause's own validate. */
    MessageSet validate(ApplicationUser searcher, Query query) {
        for (Clause clause : ((Jql) query).clauses) {
            if (clause.function == null) continue;
            MessageSet errors = function(clause).validate(searcher, clause.function, clause);
            if (errors.hasAnyErrors()) return errors;
        }
        return new MessageSetImpl();
    }

    private static AbstractJqlFunction function(Clause clause) {
        return functions.get(clause.function.getName().toLowerCase(Locale.ROOT));
    }

    // ---- the search: the issues the user may browse that match every clause ----

    @Override
    public SearchResults<Issue> search(ApplicationUser searcher, Query query, PagerFilter pager) {
        Jql jql = (Jql) query;
        PermissionManager permissions = Services.get(PermissionManager.class);
        Stream<HostIssue> found = HostJira.issues.values().stream().map(HostIssue::copy)
                .filter(issue -> permissions.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, searcher));
        for (Clause clause : jql.clauses) {
            if (clause.function != null) {
                QueryCreationContext context = () -> searcher;
                Set<Long> ids = function(clause).getValues(context, clause.function, clause).stream()
                        .map(QueryLiteral::getLongValue).collect(Collectors.toSet());
                found = found.filter(issue -> ids.contains(issue.id));
            } else if (clause.field.equals("project")) {
                Long projectId = project(clause.value).getId();
                found = found.filter(issue -> issue.projectId.equals(projectId));
            } else {
                List<String> wanted = terms(clause.value);
                // A clause matches only when every analyzed term is present; the phrase, wildcard
                // and fuzzy syntax that Jira's text search supports has no meaning here.
                found = found.filter(issue -> terms(text(issue, clause.field)).containsAll(wanted));
            }
        }
        Comparator<HostIssue> order = (a, b) -> 0;
        for (String[] sort : jql.order) {
            Comparator<HostIssue> by = comparator(sort[0]);
            order = order.thenComparing(sort[1].equals("desc") ? by.reversed() : by);
        }
        // Only the pager's maximum is applied and its start index is ignored, so every call
        // returns the first page, whereas Jira skips to the pager's start.
        List<Issue> results = found.sorted(order.thenComparing((HostIssue issue) -> issue.id, Comparator.reverseOrder()))
                .limit(pager.getMax()).collect(Collectors.toList());
        return () -> results;
    }

    private static Comparator<HostIssue> comparator(String field) {
        switch (field) {
            case "created": return Comparator.comparing(HostIssue::getCreated);
            case "updated": return Comparator.comparing(HostIssue::getUpdated);
            case "summary": return Comparator.comparing(issue -> Objects.toString(issue.summary, ""));
            case "id": return Comparator.comparing(issue -> issue.id);
            default: return Comparator.comparing((HostIssue issue) -> issue.key.substring(0, issue.key.lastIndexOf('-')))
                    .thenComparing(issue -> Long.parseLong(issue.key.substring(issue.key.lastIndexOf('-') + 1)));
        }
    }

    /** The indexed text of a field ("text": summary, description, environment, comments and custom field values). */
    private static String text(HostIssue issue, String field) {
        List<String> parts = new ArrayList<>();
        if (field.equals("summary") || field.equals("text")) parts.add(issue.summary);
        if (field.equals("description") || field.equals("text")) parts.add(issue.description);
        if (field.equals("environment") || field.equals("text")) parts.add(issue.environment);
        if (field.equals("comment") || field.equals("text")) {
            HostJira.comments(issue.id).forEach(c -> parts.add(c.getBody()));
        }
        if (field.equals("text")) issue.values.values().forEach(v -> parts.add(Objects.toString(v, null)));
        return parts.stream().filter(Objects::nonNull).collect(Collectors.joining("\n"));
    }

    /** The terms Lucene's standard analyzer makes of a text (markup included, as the index holds the raw value). */
    static List<String> terms(String text) {
        List<String> terms = new ArrayList<>();
        try (TokenStream stream = ANALYZER.tokenStream("text", text == null ? "" : text)) {
            CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
            stream.reset();
            while (stream.incrementToken()) terms.add(term.toString());
            stream.end();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return terms;
    }

    @Override
    public long searchCount(ApplicationUser searcher, Query query) {
        return search(searcher, query, PagerFilter.getUnlimitedFilter()).getResults().size();
    }

    // ---- the issue index: a document's number is its issue's id ----

    @Override
    public ManagedIndexSearcher getSearcher(String name) {
        // Only the issues index exists here and any other name throws, while Jira also keeps other
        // indexes, such as those for comments and change history.
        if (!name.equals("issues")) throw new IllegalArgumentException("No index " + name);
        return this;
    }

    @Override
    public Document doc(int docId) throws IOException {
        // A document holds only issue_id and key, far fewer fields than Jira's issue documents,
        // and its number is looked up as an issue id rather than as a Lucene position in the
        // index.
        HostIssue issue = HostJira.issues.get((long) docId);
        if (issue == null) throw new IOException("No document " + docId);
        Document document = new Document();
        document.add(new StringField("issue_id", issue.id.toString(), Store.YES));
        document.add(new StringField("key", issue.key, Store.YES));
        return document;
    }

    @Override
    public List<Integer> searchAndSort(SearchRequest searchRequest, PagerFilter pagerFilter) {
        ApplicationUser user = Services.get(JiraAuthenticationContext.class).getLoggedInUser();
        return search(user, searchRequest.getQuery(), pagerFilter).getResults().stream().map(i -> i.getId().intValue()).collect(Collectors.toList());
    }

    // ---- the navigator columns ----

    private static List<NavigableField> fields() {
        return COLUMNS.stream().map(id -> SYSTEM_FIELDS.containsKey(id) ? SYSTEM_FIELDS.get(id) : (NavigableField) HostJira.customFields.get(id))
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Both column methods ignore the search request and the user, so everyone gets the same
     * columns, where Jira uses the user's or the filter's column layout.
     */
    @Override
    public IssueTableLayoutBean getStandardExcelLayout(SearchRequest searchRequest, ApplicationUser user) {
        return new IssueTableLayoutBean(fields().stream().map(HostSearch::column).collect(Collectors.toList()));
    }

    @Override
    public List<Field> getCurrentUserCsvColumnsFields(SearchRequest searchRequest, ApplicationUser user) {
        return new ArrayList<>(fields());
    }

    /** A navigator column: renderable fields through the renderer of the issue's field layout, others as escaped text. */
    private static ColumnLayoutItem column(NavigableField field) {
        return new ColumnLayoutItem() {
            @Override
            public NavigableField getNavigableField() { return field; }

            @Override
            public String getHtml(Map<String, Object> displayParams, Issue issue) {
                String value = field instanceof SystemField ? ((SystemField) field).value.apply(issue)
                        : Objects.toString(issue.getCustomFieldValue((CustomField) field), null);
                if (value == null) return "";
                return ((RenderableField) field).isRenderable() ? HostJira.render(issue, field.getId(), value) : StringEscapeUtils.escapeHtml4(value);
            }
        };
    }

    static final class SystemField implements NavigableField, ExportableSystemField, RenderableField {
        private final String id, name;
        private final boolean renderable;
        final Function<Issue, String> value;

        SystemField(String id, String name, boolean renderable, Function<Issue, String> value) {
            this.id = id;
            this.name = name;
            this.renderable = renderable;
            this.value = value;
        }

        @Override
        public String getId() { return id; }

        @Override
        public String getName() { return name; }

        @Override
        public boolean isRenderable() { return renderable; }

        @Override
        public FieldExportParts getRepresentationFromIssue(Issue issue) {
            return FieldExportPartsBuilder.buildSinglePartRepresentation(id, name, Stream.of(Objects.toString(value.apply(issue), "")));
        }
    }
}
