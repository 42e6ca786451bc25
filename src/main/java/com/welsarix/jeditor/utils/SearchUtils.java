/*
 * Runs a full-text JQL search for a string and returns either the matching issues or their count.
 * Both public methods build the query text ~ '<escaped string>' and parse it as the given user, or
 * as SystemUtils.currentUser() when none is given, before searching. A query that fails to parse,
 * or a SearchException, yields null instead of an exception.
 */
package com.welsarix.jeditor.utils;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;

import java.util.List;

public class SearchUtils {

  // Escapes backslashes and single quotes so the value stays inside the quoted JQL literal
  private static String escapeJqlString(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled before quotes are escaped, because in the reverse order the
    // backslash added before each quote would itself be doubled; for example, O'Brien becomes
    // O\'Brien.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  public static List<Issue> findIssuesByText(String searchString, ApplicationUser searcher) {
    SearchService searchService = ComponentAccessor.getComponent(SearchService.class);
    if (searcher == null) {
      searcher = SystemUtils.currentUser();
    }
    String query = "text ~ '" + escapeJqlString(searchString) + "'";
    SearchService.ParseResult parseResult = searchService.parseQuery(searcher, query);
    if (!parseResult.isValid()){
      return null;
    }
    try {
      // The unlimited pager returns every match in one list, with no page limit.
      SearchResults<Issue> results = searchService.search(
              searcher, parseResult.getQuery(), PagerFilter.getUnlimitedFilter());
      return results.getResults();
    }
    catch (SearchException searchEx) {
      return null;
    }
  }

  public static Long findIssueCountByText(String searchString, ApplicationUser searcher) {
    SearchService searchService = ComponentAccessor.getComponent(SearchService.class);
    if (searcher == null) {
      searcher = SystemUtils.currentUser();
    }
    String query = "text ~ '" + escapeJqlString(searchString) + "'";
    SearchService.ParseResult parseResult = searchService.parseQuery(searcher, query);
    if (!parseResult.isValid()){
      return null;
    }
    try {
      // searchCount returns only the number of matches, so no issue list is built.
      return searchService.searchCount(
              searcher, parseResult.getQuery());
    }
    catch (SearchException searchEx) {
      return null;
    }
  }

}
