// Stand-in for Atlassian's Query: a parsed JQL query. Written from the plug-in's calls.
package com.atlassian.query;

import com.atlassian.query.clause.Clause;

public interface Query {
    /** The condition, null for a query that matches every issue. */
    Clause getWhereClause();
}
