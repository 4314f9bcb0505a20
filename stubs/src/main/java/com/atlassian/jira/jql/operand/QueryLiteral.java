// Stand-in for Jira's QueryLiteral: a value a JQL operand stands for (what a function resolves to). Written from the plug-in's calls.
package com.atlassian.jira.jql.operand;

import com.atlassian.query.operand.Operand;

public class QueryLiteral {
    private final String stringValue;
    private final Long longValue;

    /** The operand the value comes from is not kept (nothing reads it). */
    public QueryLiteral(Operand sourceOperand, String stringValue) {
        this.stringValue = stringValue;
        this.longValue = null;
    }

    public QueryLiteral(Operand sourceOperand, Long longValue) {
        this.stringValue = null;
        this.longValue = longValue;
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
