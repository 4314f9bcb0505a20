// Stand-in for Jira's SearchRequest: holds a query. Written from the plug-in's calls.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public class SearchRequest {
    private Query query;

    public SearchRequest(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }
}
