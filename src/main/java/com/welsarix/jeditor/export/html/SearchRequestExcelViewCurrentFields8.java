/*
 * Produces the Excel view of search results by supplying the base view with the standard Excel
 * column layout for the given request and user.
 */
package com.welsarix.jeditor.export.html;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.component.IssueTableLayoutBean;
import com.atlassian.jira.web.component.TableLayoutFactory;

/**
 * An Excel view with the current fields.
 */
public class SearchRequestExcelViewCurrentFields8 extends AbstractSearchRequestExcelView8 {

    private final TableLayoutFactory tableLayoutFactory;

    public SearchRequestExcelViewCurrentFields8(final JiraAuthenticationContext authenticationContext, final SearchService searchService, final ApplicationProperties appProperties, final TableLayoutFactory tableLayoutFactory, final DateTimeFormatter dateTimeFormatter) {
        super(authenticationContext,searchService,appProperties,dateTimeFormatter);
        // The layout factory is taken from the component accessor, while the authentication
        // context, search service, properties and date formatter are handed to the superclass.
        this.tableLayoutFactory = ComponentAccessor.getComponent(TableLayoutFactory.class);
    }

    @Override
    protected IssueTableLayoutBean getColumnLayout(final SearchRequest request, ApplicationUser user) {
        // The layout is built for the user passed in, so columns can differ between users and
        // between filters for the same request.
        return tableLayoutFactory.getStandardExcelLayout(request, user);
    }
}
