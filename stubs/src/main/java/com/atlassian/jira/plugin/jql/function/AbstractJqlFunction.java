// Stand-in for com.atlassian.jira.plugin.jql.function.AbstractJqlFunction: only what this plug-in calls.
package com.atlassian.jira.plugin.jql.function;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;
import java.util.List;

public abstract class AbstractJqlFunction {
    public abstract MessageSet validate(ApplicationUser searcher, FunctionOperand operand, TerminalClause terminalClause);

    public abstract List<QueryLiteral> getValues(QueryCreationContext queryCreationContext, FunctionOperand operand, TerminalClause terminalClause);

    public abstract int getMinimumNumberOfExpectedArguments();

    public abstract String getFunctionName();

    public abstract JiraDataType getDataType();

    protected I18nHelper getI18n() { return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper(); }
}
