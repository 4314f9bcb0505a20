// Stand-in for Atlassian's QueryImpl: a query with its condition. Written from the plug-in's calls.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;

public class QueryImpl implements Query {
    private final Clause whereClause;
    private final String queryString;

    /** Matches every issue. */
    public QueryImpl() {
        this(null, null);
    }

    public QueryImpl(Clause whereClause, String queryString) {
        this.whereClause = whereClause;
        this.queryString = queryString;
    }

    @Override
    public Clause getWhereClause() {
        return whereClause;
    }

    @Override
    public String toString() {
        return queryString != null ? queryString : whereClause != null ? whereClause.toString() : "";
    }
}
