// Stand-in for Jira's SearchService: parses JQL with a small parser of its own and runs the query over IssueManager's
// issues. JQL functions are registered by the host (registerFunction). Written from the plug-in's calls.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Named;

@Named
public class SearchService {
    private final IssueManager issueManager;
    private final ProjectManager projectManager;
    private final Map<String, AbstractJqlFunction> functions = new ConcurrentHashMap<>();

    public SearchService(IssueManager issueManager, ProjectManager projectManager) {
        this.issueManager = issueManager;
        this.projectManager = projectManager;
    }

    /** Host hook: makes a JQL function (a jql-function module) callable by its name, in any letter case. */
    public void registerFunction(String name, AbstractJqlFunction function) {
        functions.put(name.toLowerCase(Locale.ROOT), function);
    }

    /** The parsed query, or (when the text is not valid JQL) no query and the error. */
    public ParseResult parseQuery(ApplicationUser searcher, String query) {
        MessageSet errors = new MessageSet();
        try {
            return new ParseResult(JqlParser.parse(query), errors);
        } catch (JqlParser.JqlParseException e) {
            errors.addErrorMessage(e.getMessage());
            return new ParseResult(null, errors);
        }
    }

    /** The issues matching the query, in creation order, cut to the pager's page. */
    public SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) throws SearchException {
        JqlEvaluator evaluator = new JqlEvaluator(searcher, projectManager, functions);
        List<Issue> matching = new ArrayList<>();
        try {
            for (MutableIssue issue : issueManager.getAllIssueObjects()) {
                if (evaluator.matches(query == null ? null : query.getWhereClause(), issue)) {
                    matching.add(issue);
                }
            }
        } catch (JqlEvaluator.JqlEvaluationException e) {
            throw new SearchException(e.getMessage());
        }
        int start = pager == null ? 0 : Math.min(Math.max(pager.getStart(), 0), matching.size());
        int end = pager == null || pager.getMax() < 0 ? matching.size() : Math.min(start + pager.getMax(), matching.size());
        return new SearchResults(new ArrayList<>(matching.subList(start, end)));
    }

    public static class ParseResult {
        private final Query query;
        private final MessageSet errors;

        public ParseResult(Query query, MessageSet errors) {
            this.query = query;
            this.errors = errors;
        }

        /** Null when the text could not be parsed. */
        public Query getQuery() {
            return query;
        }

        public MessageSet getErrors() {
            return errors;
        }

        public boolean isValid() {
            return !errors.hasAnyErrors();
        }
    }
}
