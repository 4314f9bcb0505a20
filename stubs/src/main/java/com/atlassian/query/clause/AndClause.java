// Stand-in for Atlassian's AndClause: all of its clauses must hold. Written from the plug-in's calls.
package com.atlassian.query.clause;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AndClause implements Clause {
    private final List<Clause> clauses;

    public AndClause(List<Clause> clauses) {
        this.clauses = Collections.unmodifiableList(clauses);
    }

    public List<Clause> getClauses() {
        return clauses;
    }

    @Override
    public String toString() {
        return clauses.stream().map(clause -> "(" + clause + ")").collect(Collectors.joining(" AND "));
    }
}
