/*
 * Exports a filter's results as tab-separated text using the columns the logged-in user currently
 * has for that filter. The delimiter is the base class's fixed tab, not the request's CSV setting.
 */
package com.welsarix.jeditor.export.csv.tsv;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.web.component.TableLayoutFactory;
import com.welsarix.jeditor.export.csv.common.CsvExporter;

import java.util.List;

/**
 * A TSV search request view, the fields are current fields used in this filter
 */
public class ExportTsvCurrentFields extends AbstractExportTsv {

    private final JiraAuthenticationContext authenticationContext;
    private final TableLayoutFactory tableLayoutFactory;

    /**
     * The authentication context and the layout factory are fetched from the component accessor,
     * while the parent gets the properties and exporter it uses for headers and output.
     */
    public ExportTsvCurrentFields(final ApplicationProperties applicationProperties, final CsvExporter csvExporter) {
        super(applicationProperties, csvExporter);
        this.authenticationContext = ComponentAccessor.getJiraAuthenticationContext();
        this.tableLayoutFactory = ComponentAccessor.getComponent(TableLayoutFactory.class);
    }

    @Override
    protected List<Field> getFieldsToBeExported(SearchRequest request) {
        // The columns are looked up on each call, so every export follows the requesting user's
        // current column choice rather than one fixed at construction.
        return tableLayoutFactory.getCurrentUserCsvColumnsFields(request, authenticationContext.getLoggedInUser());
    }
}
