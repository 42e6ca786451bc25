// Stand-in for com.atlassian.jira.jql.operand.QueryLiteral: only what this plug-in calls.
package com.atlassian.jira.jql.operand;

import com.atlassian.query.operand.FunctionOperand;

public class QueryLiteral {
    private final FunctionOperand sourceOperand;
    private final Long longValue;

    public QueryLiteral(FunctionOperand sourceOperand, Long longValue) {
        this.sourceOperand = sourceOperand;
        this.longValue = longValue;
    }

    public FunctionOperand getSourceOperand() { return sourceOperand; }

    public Long getLongValue() { return longValue; }
}
