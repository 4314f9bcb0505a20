// Stand-in for Atlassian's TerminalClause: "field operator operand". Written from the plug-in's calls.
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

public class TerminalClause implements Clause {
    private final String name;
    private final Operator operator;
    private final Operand operand;

    public TerminalClause(String name, Operator operator, Operand operand) {
        this.name = name;
        this.operator = operator;
        this.operand = operand;
    }

    /** The field name as written, e.g. "reporter" or "cf[10100]". */
    public String getName() {
        return name;
    }

    public Operator getOperator() {
        return operator;
    }

    public Operand getOperand() {
        return operand;
    }

    @Override
    public String toString() {
        return name + " " + operator.getDisplayString() + " " + operand;
    }
}
