// Stand-in for Atlassian's SingleValueOperand: one literal, text or number. Written from the plug-in's calls.
package com.atlassian.query.operand;

public class SingleValueOperand implements Operand {
    private final String stringValue;
    private final Long longValue;

    public SingleValueOperand(String stringValue) {
        this.stringValue = stringValue;
        this.longValue = null;
    }

    public SingleValueOperand(Long longValue) {
        this.stringValue = null;
        this.longValue = longValue;
    }

    /** Null when the literal is a number. */
    public String getStringValue() {
        return stringValue;
    }

    /** Null when the literal is text. */
    public Long getLongValue() {
        return longValue;
    }

    @Override
    public String toString() {
        return longValue != null ? longValue.toString() : "\"" + stringValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
