// Stand-in for Atlassian's MultiValueOperand: a list "(a, b, c)". Written from the plug-in's calls.
package com.atlassian.query.operand;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MultiValueOperand implements Operand {
    private final List<Operand> values;

    public MultiValueOperand(List<Operand> values) {
        this.values = Collections.unmodifiableList(values);
    }

    public List<Operand> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return values.stream().map(Object::toString).collect(Collectors.joining(", ", "(", ")"));
    }
}
