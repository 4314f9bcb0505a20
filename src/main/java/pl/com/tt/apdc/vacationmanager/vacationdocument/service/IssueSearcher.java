/*
 * Finds Jira issues for vacation documents by building JQL text from the plugin configuration and
 * running it as a user. Each public search method picks a user, either the logged-in user from the
 * authentication context or the one passed in. It then builds its query string and hands both to
 * getIssuesAsUserWithQuery. That method parses the text, validates the parse result and runs the
 * search with no paging limit. User names placed inside quoted literals go through escapeJqlString
 * first. getByIssueKey bypasses JQL and looks an issue up directly by key.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.core.facade.IssueSearchService;
import pl.com.tt.apdc.vacationmanager.core.validator.JqlValidator;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentIssueSearchParams;

@Named
public class IssueSearcher {

    private final ConfigurationService configurationService;
    private final IssueManager issueManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final JqlValidator jqlValidator;
    private final IssueSearchService issueSearchService;

    /**
     * Dates enter JQL as a four-digit year, month and day joined by hyphens, the form used in the
     * date comparisons below.
     */
    private final DateTimeFormatter jqlDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Inject
    public IssueSearcher(ConfigurationService configurationService,
                         @ComponentImport IssueManager issueManager,
                         @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
                         JqlValidator jqlValidator,
                         IssueSearchService issueSearchService) {
        this.configurationService = configurationService;
        this.issueManager = issueManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.jqlValidator = jqlValidator;
        this.issueSearchService = issueSearchService;
    }

    /**
     * Searches the whole configured project as the currently logged-in user.
     */
    public List<Issue> getAll() throws SearchException {
        ApplicationUser loggedInUser = this.jiraAuthenticationContext.getLoggedInUser();
        return getIssuesAsUserWithQuery(loggedInUser, buildQueryForAll());
    }

    /**
     * Matches issues assigned to the user but reported by someone else, in the configured project,
     * whose status is neither an approved nor a closed document status.
     */
    public List<Issue> getWaitingForApprovalByAssignee(ApplicationUser user) throws SearchException {
        return getIssuesAsUserWithQuery(user, buildQueryForAllWaitingForApprovalByAssignee(user));
    }

    public List<Issue> searchWaitingForApproval(VacationDocumentIssueSearchParams searchParams)
            throws SearchException {
        ApplicationUser loggedInUser = this.jiraAuthenticationContext.getLoggedInUser();
        return getIssuesAsUserWithQuery(loggedInUser, buildQueryForSearchForWaitingForApproval(searchParams));
    }

    private List<Issue> getIssuesAsUserWithQuery(ApplicationUser user, String query)
            throws SearchException {
        // The empty QueryImpl is only a placeholder: it is replaced by the parsed query before the
        // search runs.
        SearchRequest searchRequest = new SearchRequest(new QueryImpl());
        SearchService.ParseResult parseQuery = issueSearchService.parseQuery(user, query);
        try {
            jqlValidator.validateParseQuery(parseQuery);
        } catch (VacmanException exception) {
            throw new RuntimeException(exception);
        }
        searchRequest.setQuery(parseQuery.getQuery());
        // The unlimited filter returns every matching issue in one list, with no paging.
        PagerFilter filter = PagerFilter.getUnlimitedFilter();
        Query filterQuery = searchRequest.getQuery();
        return issueSearchService.search(user, filterQuery, filter);
    }

    private String buildQueryForAll() {
        ConfigurationModel config = configurationService.getConfiguration();
        // The project id is inserted unquoted, as a bare value.
        return "project = " + config.getProjectId();
    }

    private String buildQueryForAllWaitingForApprovalByAssignee(ApplicationUser user) {
        ConfigurationModel config = configurationService.getConfiguration();
        final String approvedStatusesIds = config.getDocumentStatusesApprovedIdsString();
        final String closedStatusesIds = config.getDocumentStatusesClosedIdsString();
        // The approved and closed id strings are each used as comma-separated lists and joined
        // with one more comma. A user name of a'b yields reporter != 'a\'b' AND assignee = 'a\'b'.
        return "reporter != '" + escapeJqlString(user.getName()) + "'" +
                " AND assignee = '" + escapeJqlString(user.getName()) + "'" +
                " AND project = " + config.getProjectId() +
                " AND status not in (" + approvedStatusesIds + "," + closedStatusesIds + ")";
    }

    private String buildQueryForSearchForWaitingForApproval(
            VacationDocumentIssueSearchParams searchParams) {
        ConfigurationModel config = configurationService.getConfiguration();
        final String approvedStatusesIds = config.getDocumentStatusesApprovedIdsString();
        final String closedStatusesIds = config.getDocumentStatusesClosedIdsString();
        List<String> whereConditions = new ArrayList<>();
        // The reporter clause is added only when at least one name is given. For example, names x
        // and y'z produce reporter IN ('x','y\'z').
        if (searchParams.getReporterNames().size() > 0) {
            String reportersNames = searchParams.getReporterNames().stream()
                    .map(name -> "'" + escapeJqlString(name) + "'")
                    .collect(Collectors.joining(","));
            whereConditions.add("reporter IN (" + reportersNames + ")");
        }
        // An optional supervisor name narrows the search to issues assigned to that user.
        searchParams.getSupervisorName()
                .map(supervisorName -> "assignee = '" + escapeJqlString(supervisorName) + "'")
                .ifPresent(whereConditions::add);
        // The custom field reference is written as "cf[id]" in double quotes. A start bound keeps
        // documents whose start-date field is on or after it.
        searchParams.getStartDate()
                .map(startDate -> startDate.format(jqlDateFormatter))
                .map(startDate -> "\"cf[" + config.getFieldId(VmField.START_DATE) + "]\" >= \"" + startDate + "\"")
                .ifPresent(whereConditions::add);
        // An end bound keeps documents whose end-date field is on or before it, so with both
        // bounds a document must lie inside the window.
        searchParams.getEndDate()
                .map(endDate -> endDate.format(jqlDateFormatter))
                .map(endDate -> "\"cf[" + config.getFieldId(VmField.END_DATE) + "]\" <= \"" + endDate + "\"")
                .ifPresent(whereConditions::add);
        // The project and status clauses are always added, so the query is never empty. With no
        // optional parameters it is just project = id AND status not in (...).
        whereConditions.add("project = " + config.getProjectId());
        whereConditions.add("status not in (" + approvedStatusesIds + "," + closedStatusesIds + ")");
        return String.join(" AND ", whereConditions);
    }

    /**
     * Escapes a value placed inside a single-quoted JQL string literal.
     */
    private static String escapeJqlString(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again. For example, a'b\c becomes a\'b\\c. A null input is returned
        // as null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public Optional<MutableIssue> getByIssueKey(String issueKey) {
        // A null result from the issue manager becomes an empty Optional.
        return Optional.ofNullable(this.issueManager.getIssueObject(issueKey));
    }

}
