/*
 * Implements a JQL function that takes exactly one argument, a team name, and turns it into a
 * single text literal using TeamLabelConverter.toLabelText. This lets clauses match the label form
 * of a team. validate enforces the argument count that getValues relies on.
 */
package pl.com.tt.apdc.vacationmanager.team.jqlfunction;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.team.service.TeamLabelConverter;

@Scanned
public class TeamNameFunction extends AbstractJqlFunction {
    private static final int EXPECTED_NUMBER_OF_OPERANDS = 1;
    private final TeamLabelConverter teamLabelConverter;

    @Inject
    public TeamNameFunction(TeamLabelConverter teamLabelConverter) {
        this.teamLabelConverter = teamLabelConverter;
    }

    @Nonnull
    @Override
    public MessageSet validate(ApplicationUser applicationUser, @Nonnull FunctionOperand functionOperand, @Nonnull TerminalClause terminalClause) {
        // The count must be exactly 1, which is why getValues can read index 0 without a bounds
        // check.
        return validateNumberOfArgs(functionOperand, EXPECTED_NUMBER_OF_OPERANDS);
    }

    @Nonnull
    @Override
    public List<QueryLiteral> getValues(@Nonnull QueryCreationContext queryCreationContext, @Nonnull FunctionOperand functionOperand, @Nonnull TerminalClause terminalClause) {
        String teamName = functionOperand.getArgs().get(0);
        // The converted label replaces the raw argument, so the clause compares against the label
        // text and not the name as typed.
        teamName = teamLabelConverter.toLabelText(teamName);
        return Collections.singletonList(new QueryLiteral(functionOperand, teamName));
    }

    @Override
    public int getMinimumNumberOfExpectedArguments() {
        return EXPECTED_NUMBER_OF_OPERANDS;
    }

    @Nonnull
    @Override
    public JiraDataType getDataType() {
        // TEXT marks the returned literal as a string value for clause resolution.
        return JiraDataTypes.TEXT;
    }
}
