// Stand-in for com.atlassian.jira.jql.operand.QueryLiteral: only what this plug-in calls.
package com.atlassian.jira.jql.operand;

import com.atlassian.query.operand.FunctionOperand;

public class QueryLiteral {
    private final Long longValue;

    // The plug-in passes its function operand as the source; the host reads only the value.
    public QueryLiteral(FunctionOperand sourceOperand, Long longValue) {
        this.longValue = longValue;
    }

    public Long getLongValue() { return longValue; }
}
