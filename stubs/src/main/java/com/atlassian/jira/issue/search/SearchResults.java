// Stand-in for Jira's SearchResults: the issues a search found (the plug-in reads getResults by reflection).
// Written from the plug-in's calls.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.Collections;
import java.util.List;

public class SearchResults {
    private final List<Issue> results;

    public SearchResults(List<Issue> results) {
        this.results = Collections.unmodifiableList(results);
    }

    /** The issues of the requested page. */
    public List<Issue> getResults() {
        return results;
    }
}
