package com.welsarix.jeditor.jql;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.util.dbc.Assertions;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A custom JQL function to search for "One of the supplied Strings exist in the description field and does not match any html tags".
 */
public class VisibleTextFunction extends AbstractJqlFunction {
    /**
     * Obtained once from ComponentAccessor and reused for validation and for every search this
     * function runs.
     */
    private final SearchService searchService;

    public VisibleTextFunction() {
        super();
        searchService = ComponentAccessor.getComponent(SearchService.class);
    }
    /**
     * Validate the JQL function. Does the following checks:
     * Verify there is exactly one argument
     * Verify the argument forms a valid description query
     */
    @Nonnull
    @Override
    public MessageSet validate(ApplicationUser searcher, @Nonnull final FunctionOperand operand, @Nonnull final TerminalClause terminalClause) {
        final int MIN_ARGS_SIZE = 1;
        final int MAX_ARGS_SIZE = 1;

        MessageSet messageSet = new MessageSetImpl();

        // validate operand
        List<String> args = operand.getArgs();
        // Exactly one argument is accepted. Returning here keeps args.get(0) below from running on
        // an empty list.
        if(args.isEmpty() || args.size() > MAX_ARGS_SIZE){
            messageSet.addErrorMessage(getI18n().getText("jira.jql.function.arg.incorrect.range", getFunctionName(), MIN_ARGS_SIZE, MAX_ARGS_SIZE, args.size()));
            return messageSet;
        }

        String searchString = args.get(0);
        // Parses the same description query that getIssues builds, minus the ORDER BY, so an
        // argument that passes here also parses there.
        MessageSet searchStringValidationResult = validateSearchString(searcher, searchString);
        if (searchStringValidationResult.hasAnyErrors())
            return searchStringValidationResult;

        return messageSet;
    }

    /**
     * Query for all issues that contain the supplied search String in the description section of the issue
     */
    private List<Issue> getIssues(ApplicationUser searcher, String searchString) throws SearchException{
        String query;

        // Sort by the most recently updated issues first
        query = "description ~ '" + escapeJqlString(searchString) + "' ORDER BY updated DESC";
        SearchService.ParseResult parseResult = searchService.parseQuery(searcher, query);

        // An unparseable query yields no issues rather than an error.
        if (!parseResult.isValid()) return ImmutableList.of();

        // The unlimited filter loads every matching issue in one call. Only the loop in getValues
        // caps how many are examined.
        final SearchResults<Issue> results = searchService.search(searcher, parseResult.getQuery(), PagerFilter.getUnlimitedFilter());
        return results.getResults();
    }

    /**
     * Validate the submitted search string is valid
     */
    private MessageSet validateSearchString(ApplicationUser searcher, String searchString){
        String query = "description ~ '" + escapeJqlString(searchString) + "'";
        SearchService.ParseResult parseResult = searchService.parseQuery(searcher, query);

        if (parseResult.isValid()) return new MessageSetImpl();

        return parseResult.getErrors();
    }

    // Escapes backslashes and quotes so the argument stays a single JQL string literal
    private static String escapeJqlString(String value) {
        if (value == null)
            return null;
        // Backslashes are escaped before quotes, so the backslash added for a quote is not
        // doubled. Example: a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Get the list of issue ids that match the supplied input String and do not match
     * inside any html tags.
     */
    @Nonnull
    @Override
    public List<QueryLiteral> getValues(@Nonnull final QueryCreationContext queryCreationContext,
                                        @Nonnull final FunctionOperand operand, @Nonnull final TerminalClause terminalClause) {
        Assertions.notNull("operand", operand);
        List<String> args = operand.getArgs();

        // With no argument there is nothing to search, so the function matches nothing.
        if(args.isEmpty())
            return ImmutableList.of();

        final String searchString = operand.getArgs().get(0);
        // Query for issues in the description
        List<Issue> issuesMatchingSearchString;
        try {
            issuesMatchingSearchString = getIssues(queryCreationContext.getApplicationUser(), searchString);
        } catch (SearchException e) {
            // A failed search matches nothing instead of failing the whole JQL query.
            return ImmutableList.of();
        }

        // if no results, lucene found no issues
        if (issuesMatchingSearchString.isEmpty()) return ImmutableList.of();

        // Go through each result and check if it does not match inside of html tags
        final List<Long> issueIdsMatchingSearchStringWithVisibility = new ArrayList<>();

        int index = 0;
        issues:
        for (Issue issue : issuesMatchingSearchString) {
            // Index is incremented before the check, so at most 99999 issues are examined and any
            // further hits are dropped.
            if(++index > 99999)
                break;

            String description = issue.getDescription();
            StringBuilder result = new StringBuilder();
            boolean traverseTag = false;
            boolean isHtml = false;
            // Builds the visible text by skipping everything from '<' to the next '>'. Each
            // whitespace character becomes one space, runs are not merged, and leading whitespace
            // is dropped.
            for (int i = 0, n = description.length(); i < n; i++) {
                char ch = description.charAt(i);
                if (traverseTag) {
                    if (ch == '>') {
                        traverseTag = false;          // got to end of the tag
                    }
                } else if (ch == '<') {
                    // The description counts as HTML only if a tag appears before any visible
                    // character.
                    if (result.length() == 0) {
                        isHtml = true;
                    }

                    traverseTag = true;               // reached a tag.
                } else if (Character.isWhitespace(ch)) {
                    if (result.length() > 0) {
                        result.append(' ');           // substitute whitespace with single space
                    }
                } else {
                    // A visible character seen before any tag means plain text. The Lucene hit
                    // alone is accepted, and the substring check is skipped.
                    if (!isHtml) {
                        // plain text description: the whole text is visible
                        issueIdsMatchingSearchStringWithVisibility.add(issue.getId());
                        continue issues;
                    }
                    result.append(ch);
                }
            }
            // This is a case-sensitive substring test of the raw argument against the tag-stripped
            // text. Example: "<p>Foo</p>" yields "Foo", which matches "Foo" but not "foo". A
            // description holding only tags or whitespace never matches.
            if (result.indexOf(searchString)>-1) {
                // add id to result
                issueIdsMatchingSearchStringWithVisibility.add(issue.getId());
            }
        }

        // Each id becomes a QueryLiteral tied to this operand, keeping the updated-descending
        // order.
        Function<Long,QueryLiteral> toQueryLiteral = new Function<Long,QueryLiteral>(){
            public QueryLiteral apply(Long issueId){
                return new QueryLiteral(operand, issueId);
            }
        };

        return ImmutableList.copyOf(Iterables.transform(issueIdsMatchingSearchStringWithVisibility, toQueryLiteral));
    }

    /**
     * Only requires a single argument
     */
    @Override
    public int getMinimumNumberOfExpectedArguments() {
        // Matches the single-argument check in validate.
        return 1;
    }

    /**
     * return the name of this function used to identify the function
     */
    @Nonnull
    @Override
    public String getFunctionName() {
        // Used in JQL as hasVisibleText("text").
        return "hasVisibleText";
    }

    /**
     * Return the data type we are operating on.
     */
    @Nonnull
    @Override
    public JiraDataType getDataType() {
        // The values returned are issue ids, so the function compares against issues.
        return JiraDataTypes.ISSUE;
    }
}
