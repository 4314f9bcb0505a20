// Stand-in for Atlassian's FunctionOperand: a JQL function call such as teamName("x"). Written from the plug-in's calls.
package com.atlassian.query.operand;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FunctionOperand implements Operand {
    private final String name;
    private final List<String> args;

    public FunctionOperand(String name, List<String> args) {
        this.name = name;
        this.args = Collections.unmodifiableList(args);
    }

    public String getName() {
        return name;
    }

    public List<String> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return args.stream().map(arg -> "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
                .collect(Collectors.joining(", ", name + "(", ")"));
    }
}
