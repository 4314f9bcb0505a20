/*
 * Works out vacation balances and usage for Jira users. A single user's totals are summed in
 * memory from that user's vacation instances for the range. For many users, or for members with a
 * team role, a database query executor fetches one page of summed rows, and each row is mapped
 * into a model. Reserved days come from a JQL search over the user's vacation issues that overlap
 * the range. Used time for a chosen period is counted either from the workdays service or from the
 * period itself.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.pocketknife.api.querydsl.DatabaseAccessor;
import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.QueryParameters;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.ResultsChunk;
import pl.com.tt.apdc.vacationmanager.core.facade.IssueSearchService;
import pl.com.tt.apdc.vacationmanager.core.validator.JqlValidator;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.team.db.query.TeamMemberGroupUsersWithRoleSubQuery;
import pl.com.tt.apdc.vacationmanager.team.db.query.TeamMemberUserUsersWithRoleSubQuery;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.UserVacationTimeSumQueryExecutor;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto.UserVacationTimeResultDTO;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.mapper.UserVacationTimeResultMapper;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationTime;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationUsedTime;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;

@Named
public class UserVacationTimeServiceImpl implements UserVacationTimeService {
    private static final Logger log = LoggerFactory.getLogger(UserVacationTimeServiceImpl.class);

    /**
     * Collaborators set once by the constructor; the in-memory sums, the database executor and the
     * JQL search each use a different subset of them.
     */
    private final UserVacationInstanceService userVacationInstanceService;
    private final ConfigurationService configurationService;
    private final IssueSearchService issueSearchService;
    private final WorkdaysService workdaysService;
    private final JqlValidator jqlValidator;
    private final DatabaseAccessor databaseAccessor;
    private final UserVacationTimeResultMapper userVacationTimeResultMapper;

    @Inject
    public UserVacationTimeServiceImpl(UserVacationInstanceService userVacationInstanceService,
                                       ConfigurationService configurationService,
                                       JqlValidator jqlValidator,
                                       IssueSearchService issueSearchService,
                                       WorkdaysService workdaysService,
                                       DatabaseAccessor databaseAccessor,
                                       UserVacationTimeResultMapper userVacationTimeResultMapper) {
        this.userVacationInstanceService = userVacationInstanceService;
        this.configurationService = configurationService;
        this.issueSearchService = issueSearchService;
        this.workdaysService = workdaysService;
        this.jqlValidator = jqlValidator;
        this.databaseAccessor = databaseAccessor;
        this.userVacationTimeResultMapper = userVacationTimeResultMapper;
    }

    @Override
    public UserVacationTime getUserVacationTime(ApplicationUser user, VacationTypeModel vacationKind, LocalDate start,
                                                LocalDate end) {
        // Every balance below is a sum over this list, so several instances in the range add up,
        // and an empty list gives zero for each total.
        List<UserVacationInstanceModel> userInstances = userVacationInstanceService.getInstances(user, vacationKind, start, end);

        return UserVacationTime.builder()
                .user(user)
                .availableDays(getAllAvailableDays(userInstances))
                .availableMinutes(getAllAvailableMinutes(userInstances))
                .entitledDays(getAllEntitledDays(userInstances))
                .carryOverDays(getAllCarryOverDays(userInstances))
                .carryOverMinutes(userInstances.stream().mapToInt(UserVacationInstanceModel::getCarryOverMinutes).sum())
                .usedDays(getAllUsedDays(userInstances))
                .usedMinutes(getAllUsedMinutes(userInstances))
                .build();
    }

    /**
     * Sums are computed by the database for the given users, and only one page of results (limits
     * from queryParameters) is loaded.
     */
    @Override
    public ResultsChunk<List<UserVacationTime>> getUserVacationTime(List<ApplicationUser> users,
                                                                    VacationTypeModel vacationTypeModel,
                                                                    LocalDate startDate,
                                                                    LocalDate endDate,
                                                                    QueryParameters queryParameters) {

        UserVacationTimeSumQueryExecutor queryExecutor = UserVacationTimeSumQueryExecutor.builder(
                databaseAccessor, queryParameters, vacationTypeModel, startDate, endDate)
                .users(users).build();
        ResultsChunk<List<UserVacationTimeResultDTO>> resultsChunk = queryExecutor.fetchResultsChunk();
        return prepareVacationTimeSumResults(resultsChunk, users);
    }

    @Override
    public ResultsChunk<List<UserVacationTime>> getUserVacationTimeForUsersWithTeamRole(TeamRole teamRole,
                                                                                        VacationTypeModel vacationTypeModel,
                                                                                        LocalDate startDate,
                                                                                        LocalDate endDate,
                                                                                        QueryParameters queryParameters) {


        // Both sub-queries are added to the same executor, so users holding the role directly and
        // users holding it through a group both count towards the result.
        UserVacationTimeSumQueryExecutor queryExecutor = UserVacationTimeSumQueryExecutor.builder(
                databaseAccessor, queryParameters, vacationTypeModel, startDate, endDate)
                .usersQuery(new TeamMemberUserUsersWithRoleSubQuery(teamRole))
                .usersQuery(new TeamMemberGroupUsersWithRoleSubQuery(teamRole))
                .build();

        ResultsChunk<List<UserVacationTimeResultDTO>> resultsChunk = queryExecutor.fetchResultsChunk();
        return prepareVacationTimeSumResults(resultsChunk);
    }

    private ResultsChunk<List<UserVacationTime>> prepareVacationTimeSumResults( //TODO - users are unnecessary ?
                                                                                ResultsChunk<List<UserVacationTimeResultDTO>> results,
                                                                                List<ApplicationUser> users) {
        // Each summed row becomes a UserVacationTime through the mapper, keeping the row order the
        // executor returned.
        List<UserVacationTime> resultModel = results.getResults().stream()
                .map(userVacationTimeResultDTO ->
                        userVacationTimeResultMapper.mapToModelFromUserManager(userVacationTimeResultDTO))
                .collect(Collectors.toList());
        // The page is rebuilt with the query's total row count and not this list's size, so
        // callers can still page through every matching user.
        return new ResultsChunk<>(resultModel, results.getAllRowsCount());
    }

    private ResultsChunk<List<UserVacationTime>> prepareVacationTimeSumResults(
                                                                                ResultsChunk<List<UserVacationTimeResultDTO>> results) {
        // Same mapping as the overload above, for the team-role query, which has no explicit user
        // list.
        List<UserVacationTime> resultModel = results.getResults().stream()
                .map(userVacationTimeResultDTO ->
                        userVacationTimeResultMapper.mapToModelFromUserManager(userVacationTimeResultDTO))
                .collect(Collectors.toList());
        return new ResultsChunk<>(resultModel, results.getAllRowsCount());
    }

    /**
     * Null values are filtered out before the reduce, and an empty stream falls back to zero; for
     * instance 10, null and 2.5 give 12.5.
     */
    private BigDecimal getAllAvailableDays(List<UserVacationInstanceModel> instances) {
        return instances.stream().filter(inst -> inst.getAvailableDays() != null)
                .map(UserVacationInstanceModel::getAvailableDays).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
    }

    /**
     * Null minute values are dropped before unboxing so mapToInt does not hit a null; for example
     * 120, null and 60 give 180.
     */
    private int getAllAvailableMinutes(List<UserVacationInstanceModel> instances) {
        return instances.stream()
                .filter(inst -> inst.getAvailableMinutes() != null)
                .mapToInt(UserVacationInstanceModel::getAvailableMinutes).sum();
    }

    private BigDecimal getAllEntitledDays(List<UserVacationInstanceModel> instances) {
        return instances.stream().filter(inst -> inst.getEntitledDays() != null)
                .map(UserVacationInstanceModel::getEntitledDays).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
    }

    private BigDecimal getAllCarryOverDays(List<UserVacationInstanceModel> instances) {
        return instances.stream().filter(inst -> inst.getCarryOverDays() != null)
                .map(UserVacationInstanceModel::getCarryOverDays).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
    }

    private BigDecimal getAllUsedDays(List<UserVacationInstanceModel> instances) {
        return instances.stream().filter(inst -> inst.getUsedDays() != null)
                .map(UserVacationInstanceModel::getUsedDays).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
    }

    /**
     * Unlike the sums above, this one has no null filter and unboxes every instance's used minutes
     * directly.
     */
    private int getAllUsedMinutes(List<UserVacationInstanceModel> instances) {
        return instances.stream().mapToInt(UserVacationInstanceModel::getUsedMinutes).sum();
    }

    @Override
    public int getWorkdaysCount(ApplicationUser user, VacationTypeModel vacationKind, LocalDate start,
                                LocalDate end) {
        return workdaysService.getWorkdaysCount(user, start, end);
    }

    @Override
    public long getWorkMinutesCount(ApplicationUser user, VacationTypeModel vacationKind, LocalDate start,
                                    LocalDate end) {
        return workdaysService.getWorkMinutesCount(user, start, end);
    }

    /**
     * Adds up the used-vacation-days field on the user's issues of the given type in the
     * configured project. It only counts issues whose status is in neither the approved nor the
     * closed list and whose dates overlap the range. Any exception along the way is logged, and
     * zero is returned in its place.
     */
    @Override
    public BigDecimal getReservedDaysBetween(ApplicationUser user, String issueTypeId, LocalDate startDate,
                                             LocalDate endDate, Long issueIdToExclude) {
        try {
            ConfigurationModel config = this.configurationService.getConfiguration();
            SearchRequest sr = new SearchRequest(new QueryImpl());
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            // Custom fields are referred to in JQL as cf[id], using the ids stored in the
            // configuration.
            String startDateCf = "cf[" + config.getFieldId(VmField.START_DATE) + "]";
            String startDateTimeCf = "cf[" + config.getFieldId(VmField.START_DATE_TIME) + "]";
            String endDateCf = "cf[" + config.getFieldId(VmField.END_DATE) + "]";
            String endDateString = endDate.format(formatter);
            // An issue starts early enough if its start date is on or before endDate. An issue
            // with no start date is matched by its start date-time, which must fall inside the
            // range instead.
            String startDateCondition = startDateCf + " <= " + endDateString + " OR ("
                    + startDateCf + " is EMPTY AND " + startDateTimeCf + " <= " + endDateString
                    + " AND " + startDateTimeCf + " >= " + startDate.format(formatter) + ")";
            // The clauses are joined with AND. The reporter and issue type values are escaped
            // because they sit inside single quotes, while the project key and status id lists are
            // inserted as they are.
            StringJoiner whereConditions = (new StringJoiner(" AND ")).add("reporter = '"
                    + escapeJqlString(user.getName()) + "'").add("issuetype = '" + escapeJqlString(issueTypeId) + "'").add("project = "
                    + config.getProjectKey()).add("status not in (" + config.getDocumentStatusesApprovedIdsString() + ","
                    + config.getDocumentStatusesClosedIdsString() + ")").add("(" + startDateCondition + ")").add("("
                    + endDateCf + " >= " + startDate.format(formatter) + " OR " +
                    endDateCf + " is EMPTY)");
            // Adds an optional clause that leaves one issue id out of the total.
            if (issueIdToExclude != null) {
                whereConditions.add("id != " + issueIdToExclude);
            }

            // The JQL text is parsed as the given user, and the parse result goes through the
            // validator before its query is used.
            SearchService.ParseResult parseQuery = this.issueSearchService.parseQuery(user, whereConditions.toString());
            this.jqlValidator.validateParseQuery(parseQuery);
            sr.setQuery(parseQuery.getQuery());
            // The unlimited pager makes the search return every matching issue, so the sum covers
            // all of them and not just the first page.
            PagerFilter filter = PagerFilter.getUnlimitedFilter();
            Query filterQuery = sr.getQuery();
            List<Issue> issues = this.issueSearchService.search(user, filterQuery, filter);
            BigDecimal allDays = BigDecimal.ZERO;

            for (Issue issue : issues) {
                // The field value is cast to Double; an empty field counts as zero. For example,
                // issues holding 1.0, 0.5 and nothing give 1.5. A value of another type throws,
                // and the whole method then returns zero.
                Double value = (Double) issue.getCustomFieldValue(config.getField(VmField.USED_VACATION_DAYS));
                if (value == null) {
                    value = 0.0D;
                }

                // BigDecimal.valueOf goes through the double's string form, so 0.5 is added as
                // exactly 0.5 and not as its binary expansion.
                allDays = allDays.add(BigDecimal.valueOf(value));
            }

            return allDays;
        } catch (Exception ex) {
            log.error("Error getting reserved days", ex);
            return BigDecimal.ZERO;
        }
    }

    // Escapes a value placed inside a single-quoted JQL string literal
    private static String escapeJqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public VacationUsedTime calculateVacationUsedTime(ApplicationUser user, VacationTypeModel vacationKind,
                                                      SelectedPeriodModel selectedPeriod) {
        // Daily periods count the user's workdays between the start and end dates, so weekends or
        // non-working days inside the range add nothing.
        if (selectedPeriod.getType() == PeriodType.DAILY) {
            LocalDate startDate = selectedPeriod.getStartDate();
            LocalDate endDate = selectedPeriod.getEndDate();
            int workdaysCount = getWorkdaysCount(user, vacationKind, startDate, endDate);
            return new VacationUsedTime().withDays(BigDecimal.valueOf(workdaysCount));
        } else if (selectedPeriod.getType() == PeriodType.HALF_DAILY) {
            // A half-day period is always half a day, whatever dates it holds.
            return new VacationUsedTime().withDays(BigDecimal.valueOf(0.5));
        } else {
            // Any type other than DAILY or HALF_DAILY is treated as hourly and cast to
            // SelectedPeriodHourlyModel; a period of another class would throw ClassCastException
            // here.
            return new VacationUsedTime().withMinutes(((SelectedPeriodHourlyModel) selectedPeriod).getMinutes());
        }
    }

    /**
     * Gives the same cases as calculateVacationUsedTime, but always as minutes, so daily periods
     * become the user's work minutes over the dates.
     */
    @Override
    public long calculateVacationUsedMinutes(ApplicationUser user, VacationTypeModel vacationKind,
                                             SelectedPeriodModel selectedPeriod) {
        if (selectedPeriod.getType() == PeriodType.DAILY) {
            return getWorkMinutesCount(user, vacationKind, selectedPeriod.getStartDate(), selectedPeriod.getEndDate());
        } else if (selectedPeriod.getType() == PeriodType.HALF_DAILY) {
            // Half the work minutes of the period's dates, cut to an int: 480 gives 240, and an
            // odd 15 gives 7 because the half minute is dropped.
            return (int) (getWorkMinutesCount(user, vacationKind, selectedPeriod.getStartDate(),
                    selectedPeriod.getEndDate()) * 0.5);
        } else {
            // Hourly periods already carry their minute count, so no workday lookup is needed.
            return ((SelectedPeriodHourlyModel) selectedPeriod).getMinutes();
        }
    }
}
