/*
 * Contract for writing the issues matched by a search request as delimited text, with columns for
 * the given fields and the given delimiter character between columns.
 */
package com.welsarix.jeditor.export.csv.common;

import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.plugin.searchrequestview.SearchRequestParams;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public interface CsvExporter
{
    void export(final Writer writer,
                final SearchRequest searchRequest,
                final SearchRequestParams searchRequestParams,
                final List<Field> fields,
                char delimiter)
            throws IOException, SearchException;
}
