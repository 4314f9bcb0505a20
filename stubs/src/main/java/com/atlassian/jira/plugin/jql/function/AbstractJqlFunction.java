// Stand-in for Jira's AbstractJqlFunction: base of a JQL function; the JQL evaluation validates a call with
// validate(...) and resolves it with getValues(...). Written from the plug-in's calls.
package com.atlassian.jira.plugin.jql.function;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import java.util.List;

public abstract class AbstractJqlFunction {

    public abstract MessageSet validate(ApplicationUser searcher, FunctionOperand operand, TerminalClause terminalClause);

    public abstract List<QueryLiteral> getValues(QueryCreationContext queryCreationContext, FunctionOperand operand,
                                                 TerminalClause terminalClause);

    public abstract int getMinimumNumberOfExpectedArguments();

    public abstract JiraDataType getDataType();

    /**
     * An error when the call has not exactly the expected number of arguments.
     */
    protected MessageSet validateNumberOfArgs(FunctionOperand operand, int expected) {
        MessageSet messages = new MessageSet();
        int given = operand.getArgs().size();
        if (given != expected) {
            messages.addErrorMessage("Function '" + operand.getName() + "' expected " + expected
                    + " argument(s) but received " + given + ".");
        }
        return messages;
    }
}
