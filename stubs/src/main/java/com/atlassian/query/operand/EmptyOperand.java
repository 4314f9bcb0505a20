// Stand-in for Atlassian's EmptyOperand: EMPTY (or NULL). Written from the plug-in's calls.
package com.atlassian.query.operand;

public class EmptyOperand implements Operand {
    public static final EmptyOperand EMPTY = new EmptyOperand();

    private EmptyOperand() {
    }

    @Override
    public String toString() {
        return "EMPTY";
    }
}
