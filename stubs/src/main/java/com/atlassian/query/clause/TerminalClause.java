// Stand-in for com.atlassian.query.clause.TerminalClause: only what this plug-in calls.
package com.atlassian.query.clause;

public interface TerminalClause {
}
