// Stand-in for com.atlassian.query.operand.FunctionOperand: only what this plug-in calls.
package com.atlassian.query.operand;

import java.util.List;

public class FunctionOperand {
    private final String name;
    private final List<String> args;

    public FunctionOperand(String name, List<String> args) {
        this.name = name;
        this.args = List.copyOf(args);
    }

    public String getName() { return name; }

    public List<String> getArgs() { return args; }
}
