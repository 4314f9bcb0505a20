// Stand-in for Jira's QueryLiteral: a value a JQL operand stands for (what a function resolves to). Written from the plug-in's calls.
package com.atlassian.jira.jql.operand;

import com.atlassian.query.operand.Operand;

public class QueryLiteral {
    private final Operand sourceOperand;
    private final String stringValue;
    private final Long longValue;

    public QueryLiteral(Operand sourceOperand, String stringValue) {
        this.sourceOperand = sourceOperand;
        this.stringValue = stringValue;
        this.longValue = null;
    }

    public QueryLiteral(Operand sourceOperand, Long longValue) {
        this.sourceOperand = sourceOperand;
        this.stringValue = null;
        this.longValue = longValue;
    }

    public Operand getSourceOperand() {
        return sourceOperand;
    }

    public String getStringValue() {
        return stringValue;
    }

    public Long getLongValue() {
        return longValue;
    }

    /** Neither text nor number: stands for EMPTY. */
    public boolean isEmpty() {
        return stringValue == null && longValue == null;
    }

    @Override
    public String toString() {
        return isEmpty() ? "EMPTY" : stringValue != null ? stringValue : longValue.toString();
    }
}
