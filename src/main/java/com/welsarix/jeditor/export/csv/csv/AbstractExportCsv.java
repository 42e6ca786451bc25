package com.welsarix.jeditor.export.csv.csv;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.views.util.WordViewUtils;
import com.atlassian.jira.plugin.searchrequestview.AbstractSearchRequestView;
import com.atlassian.jira.plugin.searchrequestview.RequestHeaders;
import com.atlassian.jira.plugin.searchrequestview.SearchRequestParams;
import com.atlassian.jira.util.RuntimeIOException;
import com.welsarix.jeditor.export.csv.common.CsvExporter;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * A CSV search request view using the search request's CSV delimiter.
 */
public abstract class AbstractExportCsv extends AbstractSearchRequestView {

    private final ApplicationProperties applicationProperties;
    private final CsvExporter csvExporter;

    /**
     * Both collaborators are kept for the life of the view; the subclass supplies only the field
     * selection.
     */
    AbstractExportCsv(final ApplicationProperties applicationProperties, final CsvExporter csvExporter) {
        this.applicationProperties = applicationProperties;
        this.csvExporter = csvExporter;
    }

    /**
     * Writes out the headers.
     *
     * @param searchRequest information on the search
     * @param headers the writer to output the headers to
     * @param params additional request parameters
     */
    @Override
    public void writeHeaders(final SearchRequest searchRequest, final RequestHeaders headers, final SearchRequestParams params) {
        // No-cache headers go out before the attachment header so the browser neither reuses an
        // older export nor renders the CSV inline.
        WordViewUtils.writeGenericNoCacheHeaders(headers);
        // The filename is encoded for the requesting browser's user agent using the application's
        // configured encoding.
        WordViewUtils.writeEncodedAttachmentFilenameHeader(headers, "exported.csv", params.getUserAgent(), applicationProperties.getEncoding());
    }

    /**
     * Writes out the search results.
     *
     * @param searchRequest information on the search
     * @param searchRequestParams additional search parameters
     * @param writer the writer to output the results to
     * @throws com.atlassian.jira.issue.search.SearchException
     */
    @Override
    public void writeSearchResults(final SearchRequest searchRequest, final SearchRequestParams searchRequestParams, final Writer writer) throws SearchException {
        try {
            List<Field> fields = this.getFieldsToBeExported(searchRequest);
            // The delimiter comes from the search request itself, so different filters can export
            // with different separators.
            csvExporter.export(writer, searchRequest, searchRequestParams, fields, searchRequest.getCsvDelimiter());
        } catch (IOException e) {
            // Wrapped as unchecked because this override may only declare SearchException.
            throw new RuntimeIOException(e);
        }
    }

    /**
     * Subclasses must implement this to determine which fields will be exported.
     * @param searchRequest The search request
     * @return Fields
     */
    protected abstract List<Field> getFieldsToBeExported(final SearchRequest searchRequest);
}
