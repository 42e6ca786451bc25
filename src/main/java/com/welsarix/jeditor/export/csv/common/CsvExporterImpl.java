/*
 * Exports the issues found by a search request as delimited text. export first loads every
 * matching issue into memory. It then builds a column layout from each issue's representation of
 * each field, so the header and the column padding reflect the whole result set. After that it
 * writes an optional byte order mark, one header row and one row per issue, all into the same
 * Writer. Each cell goes through ExportUtils.removeFormatting, and CsvWriter quotes cells only
 * when the delimiter is a comma. Custom-field export contexts are built by reflection on
 * DefaultCustomFieldExportContext's constructor.
 */
package com.welsarix.jeditor.export.csv.common;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.index.ManagedIndexSearcher;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.export.ExportableSystemField;
import com.atlassian.jira.issue.export.FieldExportPart;
import com.atlassian.jira.issue.export.FieldExportParts;
import com.atlassian.jira.issue.export.FieldExportPartsBuilder;
import com.atlassian.jira.issue.export.customfield.CustomFieldExportContext;
import com.atlassian.jira.issue.export.customfield.DefaultCustomFieldExportContext;
import com.atlassian.jira.issue.export.customfield.ExportableCustomFieldType;
import com.atlassian.jira.issue.export.customfield.layout.IssueSearchCsvExportLayout;
import com.atlassian.jira.issue.export.customfield.layout.IssueSearchCsvExportLayoutBuilder;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchProviderFactory;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.views.util.SearchRequestViewBodyWriterUtil;
import com.atlassian.jira.plugin.searchrequestview.SearchRequestParams;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.welsarix.jeditor.export.ExportUtils;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.lucene.document.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvExporterImpl implements CsvExporter {
    /**
     * Supplies the I18nHelper passed to each custom-field export context.
     */
    private final JiraAuthenticationContext authenticationContext = ComponentAccessor.getJiraAuthenticationContext();
    private static final Logger log = LoggerFactory.getLogger(CsvExporterImpl.class);
    private final SearchProviderFactory searchProviderFactory;
    private final SearchRequestViewBodyWriterUtil searchRequestViewBodyWriterUtil;
    private final IssueFactory issueFactory;
    private final ApplicationProperties applicationProperties;

    public CsvExporterImpl() {
        this.searchRequestViewBodyWriterUtil = ComponentAccessor.getComponent(SearchRequestViewBodyWriterUtil.class);
        this.searchProviderFactory = ComponentAccessor.getComponent(SearchProviderFactory.class);
        this.issueFactory = ComponentAccessor.getIssueFactory();
        this.applicationProperties = ComponentAccessor.getApplicationProperties();
    }

    @Override
    public void export(final Writer writer, final SearchRequest searchRequest,
                       final SearchRequestParams searchRequestParams,
                       final List<Field> fields, char delimiter) throws IOException, SearchException {
        // All issues are needed before any output, because the layout that fixes the column count
        // must see all of them.
        List<Issue> issues = getIssues(searchRequest, searchRequestParams);

        final IssueSearchCsvExportLayout layout = getLayout(issues, fields);

        // Each helper creates its own CsvWriter, which starts at a new line. This works because
        // the header and each body row end with writeRow.
        writeBom(writer, delimiter);
        writeHeader(writer, layout, delimiter);
        writeBody(writer, issues, layout, delimiter);
    }

    private void writeBom(Writer writer, char delimiter) throws IOException {
        // The comparison ignores case, so "utf-8" also gets the mark, but a spelling such as
        // "UTF8" does not.
        if (applicationProperties.getEncoding().equalsIgnoreCase("UTF-8")) {
            final CsvWriter csv = new CsvWriter(writer, delimiter);
            csv.writeBom();
        }
    }

    private void writeHeader(final Writer writer, final IssueSearchCsvExportLayout layout, char delimiter) throws IOException {
        final CsvWriter csv = new CsvWriter(writer, delimiter);
        for (IssueSearchCsvExportLayout.FieldLayout field : layout.getFieldLayouts()) {
            for (IssueSearchCsvExportLayout.SubFieldLayout subField : field.getSubFields()) {
                final String columnHeader = subField.getColumnHeader();
                // A sub-field spanning several columns repeats its header, e.g. a column count of
                // 3 with header H gives "H,H,H".
                for (int i = 0; i < subField.getColumnCount(); i++) {
                    csv.writeColumn(columnHeader);
                }
            }
        }
        // The header row ends with a newline even when the layout has no fields, in which case the
        // output is just "\n".
        csv.writeRow();
    }

    private void writeBody(final Writer writer, final List<Issue> issues, final IssueSearchCsvExportLayout layout, char delimiter) throws IOException {
        final CsvWriter csv = new CsvWriter(writer, delimiter);
        for (Issue issue : issues) {
            for (IssueSearchCsvExportLayout.FieldLayout fieldLayout : layout.getFieldLayouts()) {
                Field field = fieldLayout.getField();
                FieldExportParts fieldRepresentation = getFieldExportRepresentation(issue, field);
                // A field with no representation writes no columns for this issue.
                if (fieldRepresentation == null) {
                    continue;
                }
                // try-with-resources closes the concatenated stream built by getFieldColumns.
                try (final Stream<String> fieldColumns = getFieldColumns(fieldRepresentation, fieldLayout)) {
                    // Casting the method reference to Iterable allows a plain loop, so the
                    // IOException from writeColumn can propagate, which a forEach lambda would not
                    // allow.
                    for (String content : (Iterable<String>)fieldColumns::iterator) {
                        log.debug("JEditor CSV Exporter: going to export a field value of field {}, field id {}.", field.getName(), field.getId());
                        csv.writeColumn(ExportUtils.removeFormatting(content));
                    }
                }
            }
            csv.writeRow();
        }
    }

    /**
     * Writes delimited cells. newLine keeps the first column of each row from getting a leading
     * delimiter, e.g. writeColumn("a"), writeColumn("b") and writeRow produce "a,b\n".
     */
    private static final class CsvWriter {
        private final Writer writer;
        private final char DELIMITER;
        private boolean newLine = true;

        CsvWriter(Writer writer, final char delimiter) {
            this.writer = writer;
            this.DELIMITER = delimiter;
        }

        void writeBom() throws IOException {
            // U+FEFF is written as one char, and the Writer's encoding decides its bytes.
            writer.write('\ufeff');
        }

        void writeRow() throws IOException {
            writer.write("\n");
            newLine = true;
        }

        void writeColumn(String content) throws IOException {
            if (newLine) {
                newLine = false;
            } else {
                writer.write(DELIMITER);
            }
            // Only a comma delimiter gets commons-lang CSV escaping, which wraps a value in quotes
            // when it holds a comma, quote or line break and doubles its quotes. With any other
            // delimiter, tab characters are deleted and nothing is quoted.
            if(DELIMITER == ',') {
                StringEscapeUtils.ESCAPE_CSV.translate(content, writer);
            } else {
                writer.write(content.replaceAll("\t", ""));
            }
        }
    }

    /**
     * Produces exactly getColumnCount values per sub-field. The part's values are followed by
     * endless empty strings and cut to the count. For example, values [x, y] with a count of 4
     * give x, y, "", "", and values beyond the count are dropped. A sub-field with no matching
     * part gives only empty strings.
     */
    private Stream<String> getFieldColumns(final FieldExportParts fieldExportParts, final IssueSearchCsvExportLayout.FieldLayout fieldLayout) {
        Stream<String> ret = Stream.empty();
        for (IssueSearchCsvExportLayout.SubFieldLayout subFieldLayout : fieldLayout.getSubFields()) {
            final Integer columnsToPrint = subFieldLayout.getColumnCount();
            final Optional<FieldExportPart> possiblePart = fieldExportParts.getPartWithId(subFieldLayout.getFieldItemId());
            final Stream<String> partValues = possiblePart.map(FieldExportPart::getValues).orElse(Stream.empty());
            final Stream<String> filledPartValues = Stream.concat(partValues, Stream.generate(() -> ""))
                    .limit(columnsToPrint);
            // Streams are chained lazily, so no values are pulled until writeBody iterates them.
            ret = Stream.concat(ret, filledPartValues);
        }
        return ret;
    }

    private List<Issue> getIssues(final SearchRequest searchRequest, final SearchRequestParams searchRequestParams) throws SearchException, IOException {
        List<Issue> issues = new ArrayList<>();
        final ManagedIndexSearcher searcher = searchProviderFactory.getSearcher("issues");
        // Document ids come back already sorted and limited by the request's pager filter, so
        // paging from the params applies to the export.
        final List<Integer> docIds = searchRequestViewBodyWriterUtil.searchAndSort(searchRequest, searchRequestParams.getPagerFilter());
        try {
            for (Integer docId : docIds) {
                final Document document = searcher.doc(docId);
                issues.add(issueFactory.getIssue(document));
            }
        } catch (IOException e) {
            log.error("JEditor CSV Exporter: exception while searching for issues", e);
            throw e;
        }
        return issues;
    }

    private IssueSearchCsvExportLayout getLayout(final List<Issue> issues, final List<Field> fields) {
        IssueSearchCsvExportLayoutBuilder builder = new IssueSearchCsvExportLayoutBuilder();
        for (Issue issue : issues) {
            for (Field field : fields) {
                final FieldExportParts fieldRepresentation = getFieldExportRepresentation(issue, field);
                // Fields with no representation for an issue are not registered, so they add no
                // columns from that issue.
                if (fieldRepresentation != null) {
                    builder.registerFieldRepresentation(field, fieldRepresentation);
                }
            }
        }
        return builder.build();
    }

    @Nullable
    private FieldExportParts getFieldExportRepresentation(final Issue issue, final Field field) {
        if (field instanceof ExportableSystemField) {
            return ((ExportableSystemField) field).getRepresentationFromIssue(issue);
        } else if (field instanceof CustomField) {
            return getFieldExportRepresentationForCustomField(issue, (CustomField) field);
        } else {
            log.warn("Trying to export a field {} which is not exportable; ignoring", field.getId());
            return null;
        }
    }

    private FieldExportParts getFieldExportRepresentationForCustomField(final Issue issue, final CustomField customField) {
        final CustomFieldType<?, ?> customFieldType = customField.getCustomFieldType();
        CustomFieldExportContext context;
        try {
            // The constructor is looked up and made accessible on every call, once per issue and
            // field. A fixed string is passed as its third argument.
            Constructor<?> constructor = DefaultCustomFieldExportContext.class.getDeclaredConstructor(CustomField.class, I18nHelper.class, String.class);
            constructor.setAccessible(true);
            context = (CustomFieldExportContext) constructor.newInstance(customField, authenticationContext.getI18nHelper(), "admin.issue.export.field.custom.field");
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            log.error("JEditor CSV Exporter: failed to resolve DefaultCustomFieldExportContext", e);
            context = null;
        }
        if (context == null) {
            return null;
        }
        final FieldExportParts fieldRepresentation;
        // Types that are not exportable become a single part under the default column header. A
        // null value gives one empty string, a collection gives one value per element through
        // String.valueOf, so a null element becomes "null", and anything else gives its toString,
        // e.g. a list [a, b] yields two values.
        if (customFieldType instanceof ExportableCustomFieldType) {
            fieldRepresentation = ((ExportableCustomFieldType) customFieldType).getRepresentationFromIssue(issue, context);
        } else {
            final Object value = customFieldType.getValueFromIssue(customField, issue);
            final Stream<String> values;
            if (value == null) {
                values = Stream.of("");
            } else if (value instanceof Collection) {
                values = ((Collection<?>)value).stream().map(String::valueOf);
            } else {
                values = Stream.of(value.toString());
            }
            fieldRepresentation = FieldExportPartsBuilder.buildSinglePartRepresentation(customField.getId(), context.getDefaultColumnHeader(), values);
        }
        return fieldRepresentation;
    }
}
