/*
 * Builds an Excel download whose content is an HTML table. writeHeaders marks the response as
 * uncacheable and as a download named exported.xls. writeSearchResults then searches as the
 * logged-in user and takes its columns from the subclass's getColumnLayout. It streams one title
 * row, one header row and one row per issue. Each cell comes from the editor's HtmlHelper when the
 * helper reports the field as rendered by the editor, and from the column itself otherwise.
 */
package com.welsarix.jeditor.export.html;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.NavigableField;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.views.util.WordViewUtils;
import com.atlassian.jira.plugin.searchrequestview.AbstractSearchRequestView;
import com.atlassian.jira.plugin.searchrequestview.RequestHeaders;
import com.atlassian.jira.plugin.searchrequestview.SearchRequestParams;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.RuntimeIOException;
import com.atlassian.jira.web.component.IssueTableLayoutBean;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * An Excel search request view: the issues as an HTML table, one column per layout column. Fields
 * rendered by this editor are written as sanitized HTML, other fields as their column's HTML.
 */
public abstract class AbstractSearchRequestExcelView8 extends AbstractSearchRequestView {

    /**
     * Injected collaborators, held for every export; no per-request state is kept in fields, so
     * each call builds its own helper and display parameters.
     */
    private final JiraAuthenticationContext authenticationContext;
    private final SearchService searchService;
    private final ApplicationProperties applicationProperties;
    private final DateTimeFormatter dateTimeFormatter;

    protected AbstractSearchRequestExcelView8(final JiraAuthenticationContext authenticationContext, final SearchService searchService, final ApplicationProperties applicationProperties, final DateTimeFormatter dateTimeFormatter) {
        this.authenticationContext = authenticationContext;
        this.searchService = searchService;
        this.applicationProperties = applicationProperties;
        this.dateTimeFormatter = dateTimeFormatter;
    }

    @Override
    public void writeHeaders(final SearchRequest searchRequest, final RequestHeaders headers, final SearchRequestParams params) {
        WordViewUtils.writeGenericNoCacheHeaders(headers);
        // The file name header is encoded for the requesting browser's user agent and the
        // application encoding, the same encoding the page's meta tag declares below.
        WordViewUtils.writeEncodedAttachmentFilenameHeader(headers, "exported.xls", params.getUserAgent(), applicationProperties.getEncoding());
    }

    @Override
    public void writeSearchResults(final SearchRequest searchRequest, final SearchRequestParams searchRequestParams, final Writer writer) throws SearchException {
        final ApplicationUser user = authenticationContext.getLoggedInUser();
        final List<ColumnLayoutItem> columns = getColumnLayout(searchRequest, user).getColumns();
        // The search uses the request's pager filter, so only the page of results it selects is
        // written, and the count in the title row is the size of that page.
        final List<Issue> issues = searchService.search(user, searchRequest.getQuery(), searchRequestParams.getPagerFilter()).getResults();
        final HtmlHelper htmlHelper = new HtmlHelper();
        // One parameter map flags the excel view to every cell, whichever of the two rendering
        // paths produces it.
        final Map<String, Object> displayParams = new HashMap<>();
        displayParams.put("excel_view", Boolean.TRUE);
        try {
            writer.write("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + applicationProperties.getEncoding() + "\"></head><body>\n");
            // Math.max keeps the title cell's colspan at least 1: a layout with 5 columns gives
            // colspan="5", one with none gives 1. The count, the date and the header names are
            // escaped, while cells are written as they come because both renderers return HTML.
            writer.write("<table border=\"1\">\n<tr><td colspan=\"" + Math.max(columns.size(), 1) + "\">"
                    + StringEscapeUtils.escapeHtml4(issues.size() + " issues, " + dateTimeFormatter.forLoggedInUser().format(new Date())) + "</td></tr>\n<tr>");
            for (ColumnLayoutItem column : columns) {
                writer.write("<th>" + StringEscapeUtils.escapeHtml4(column.getNavigableField().getName()) + "</th>");
            }
            writer.write("</tr>\n");
            for (Issue issue : issues) {
                writer.write("<tr>");
                for (ColumnLayoutItem column : columns) {
                    final NavigableField field = column.getNavigableField();
                    // Fields the helper reports as rendered by the editor go through its
                    // sanitizing path with the column and display parameters; every other field
                    // uses the column's own HTML.
                    final String cell = htmlHelper.isRenderedByJeditor(field, issue)
                            ? htmlHelper.getSanitizedFieldValue(field, issue, column, displayParams)
                            : column.getHtml(displayParams, issue);
                    // A null cell becomes an empty td, so every row keeps one cell per header
                    // column.
                    writer.write("<td valign=\"top\">" + StringUtils.defaultString(cell) + "</td>");
                }
                writer.write("</tr>\n");
            }
            writer.write("</table></body></html>");
        } catch (IOException e) {
            // The IOException is wrapped in the unchecked RuntimeIOException because this method
            // may only throw SearchException; output already written stays as it is.
            throw new RuntimeIOException(e);
        }
    }

    /**
     * The columns to export for this request and user.
     */
    protected abstract IssueTableLayoutBean getColumnLayout(final SearchRequest searchRequest, ApplicationUser user);
}
