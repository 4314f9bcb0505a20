/*
 * Wraps Jira's SearchService for parsing query strings and running issue searches. The method that
 * returns issues from a search result is named differently across Jira versions. The name is
 * therefore chosen once at construction, using JiraBuildInfoService. It is then invoked
 * reflectively on each search result through MethodReflectionService.
 */
package pl.com.tt.apdc.vacationmanager.core.facade;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.query.Query;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.core.service.JiraBuildInfoService;
import pl.com.tt.apdc.vacationmanager.core.service.MethodReflectionService;

@Named
public class IssueSearchService {
    private static final Logger log = LoggerFactory.getLogger(IssueSearchService.class);
    private static final String JIRA7_RESULTS_METHOD_NAME = "getIssues";
    private static final String JIRA8_RESULTS_METHOD_NAME = "getResults";

    private final String resultsMethodName;

    private final SearchService searchService;
    private final MethodReflectionService methodReflectionService;
    private final JiraBuildInfoService jiraBuildInfoService;

    @Inject
    public IssueSearchService(@ComponentImport final SearchService searchService,
                              final MethodReflectionService methodReflectionService,
                              final JiraBuildInfoService jiraBuildInfoService) {
        this.searchService = searchService;
        this.methodReflectionService = methodReflectionService;
        this.jiraBuildInfoService = jiraBuildInfoService;
        // This runs in the constructor, so jiraBuildInfoService must already be assigned above it.
        // The chosen name stays fixed for the lifetime of this instance.
        this.resultsMethodName = getSearchResultsMethodName();
    }

    // The accessor for search results is named differently depending on the Jira version
    private String getSearchResultsMethodName() {
        // When the build info reports Jira 8 or newer, getResults is used; otherwise getIssues is
        // used.
        return jiraBuildInfoService.isJira8OrNewerVersion() ? JIRA8_RESULTS_METHOD_NAME : JIRA7_RESULTS_METHOD_NAME;
    }

    public SearchService.ParseResult parseQuery(ApplicationUser user, String query) {
        return searchService.parseQuery(user, query);
    }

    public List<Issue> search(ApplicationUser user, Query filterQuery, PagerFilter filter) throws SearchException {
        // The result is held as Object and its accessor is called by name, so neither getIssues
        // nor getResults is called directly. Because of erasure, the cast to List<Issue> is
        // unchecked, and elements of another type would only fail where they are used.
        Object searchResult = searchService.search(user, filterQuery, filter);
        return (List<Issue>) methodReflectionService.invokeMethodWithoutArguments(searchResult, resultsMethodName);
    }
}
