/*
 * Runs the shared user vacation instances query and returns, for each user, the list of that
 * user's vacation instances that overlap a date range for one vacation type. The constructor
 * builds the single query object that prepareQuery hands back. Each fetch method gets a query from
 * the inherited prepareQueryWithQueryParameters helpers, renders it on a database connection and
 * adds grouping. fetchAllRowCount counts users on the unpaginated query, while fetchResults groups
 * rows by user and instance and folds them into one result DTO per user. The column decoder
 * receives the same table models that the query joins.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.pocketknife.api.querydsl.DatabaseAccessor;
import com.querydsl.core.group.GroupBy;
import com.querydsl.core.types.Projections;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Singular;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQuery;
import pl.com.tt.apdc.vacationmanager.core.db.query.DslQueryColumnDecoder;
import pl.com.tt.apdc.vacationmanager.core.db.query.DslQueryExecutor;
import pl.com.tt.apdc.vacationmanager.core.db.query.DslSubQuery;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.QueryParameters;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QAppUserModel;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QCwdUserModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.column.UserInstancesQueryColumnDecoder;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto.UserVacationInstanceDTO;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto.UserVacationInstancesResultDTO;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.qtype.QUserVacationInstanceModel;

public class UserVacationInstancesQueryExecutor extends DslQueryExecutor<List<UserVacationInstancesResultDTO>> {

    /**
     * Built once per executor, so every count and fetch call reuses the same user filters,
     * vacation type and dates.
     */
    private final DslQuery query;

    @Builder
    public UserVacationInstancesQueryExecutor(DatabaseAccessor databaseAccessor,
                                              QueryParameters queryParameters,
                                              @Singular List<ApplicationUser> users,
                                              @Singular List<DslSubQuery> usersQueries,
                                              VacationTypeModel vacationTypeModel,
                                              LocalDate startDate,
                                              LocalDate endDate) {
        super(databaseAccessor, queryParameters);
        query = new UserVacationInstancesQuery(users, usersQueries, vacationTypeModel, startDate, endDate);
    }

    /**
     * Builder entry point that presets the accessor, parameters, vacation type and dates, so
     * callers only add users or subqueries and then call build().
     */
    public static UserVacationInstancesQueryExecutorBuilder builder(DatabaseAccessor databaseAccessor,
                                                                    QueryParameters queryParameters,
                                                                    VacationTypeModel vacationTypeModel,
                                                                    LocalDate startDate,
                                                                    LocalDate endDate) {
        return new UserVacationInstancesQueryExecutorBuilder()
                .databaseAccessor(databaseAccessor)
                .queryParameters(queryParameters)
                .vacationTypeModel(vacationTypeModel)
                .startDate(startDate)
                .endDate(endDate);
    }

    /**
     * The decoder gets the instance, directory-user and application-user models, the same tables
     * that UserVacationInstancesQuery joins.
     */
    @Override
    protected DslQueryColumnDecoder prepareColumnDecoder() {
        QUserVacationInstanceModel qUserVacInst = new QUserVacationInstanceModel();
        QCwdUserModel qCwdUserModel = new QCwdUserModel();
        QAppUserModel qAppUserModel = new QAppUserModel();
        return new UserInstancesQueryColumnDecoder(qUserVacInst, qCwdUserModel, qAppUserModel);
    }

    @Override
    public DslQuery prepareQuery() {
        return query;
    }

    @Override
    public long fetchAllRowCount() {
        return databaseAccessor.run(databaseConnection -> {
            QAppUserModel qAppUserModel = new QAppUserModel();
            // Uses the unpaginated variant so the total is not cut to a single page; grouping by
            // user id makes the count one per user rather than one per joined row, so a user with
            // three matching instances counts once.
            return prepareQueryWithQueryParametersWithoutPagination()
                    .prepareQuery(databaseConnection)
                    .groupBy(qAppUserModel.USER_ID)
                    .fetchCount();
        });
    }

    @Override
    public List<UserVacationInstancesResultDTO> fetchResults() {
        return databaseAccessor.run(databaseConnection -> {
            QAppUserModel qAppUserModel = new QAppUserModel();
            QUserVacationInstanceModel qUserVacInst = new QUserVacationInstanceModel();
            // Grouping in SQL by user id and instance id gives one row per instance, so every
            // projected instance column is wrapped in an aggregate. transform then collects the
            // rows into a map from user id to that user's instance DTOs. The cast relies on that
            // map being a LinkedHashMap, which keeps users in the order their rows arrive. The
            // projection arguments must follow the UserVacationInstanceDTO constructor order.
            LinkedHashMap<Long, List<UserVacationInstanceDTO>> rawResults =
                    (LinkedHashMap<Long, List<UserVacationInstanceDTO>>) prepareQueryWithQueryParameters()
                            .prepareQuery(databaseConnection)
                            .groupBy(qAppUserModel.USER_ID, qUserVacInst.ID)
                            .transform(GroupBy.groupBy(qAppUserModel.USER_ID).as(
                                    GroupBy.list(Projections.constructor(UserVacationInstanceDTO.class,
                                            qUserVacInst.ID,
                                            qUserVacInst.PERIOD_START.min(),
                                            qUserVacInst.PERIOD_END.max(),
                                            qUserVacInst.ENTITLED_DAYS.sum(),
                                            qUserVacInst.CARRY_OVER_DAYS.sum(),
                                            qUserVacInst.CARRY_OVER_MINUTES.sum(),
                                            qUserVacInst.USED_DAYS.sum(),
                                            qUserVacInst.AVAILABLE_DAYS.sum(),
                                            qUserVacInst.USED_MINUTES.sum(),
                                            qUserVacInst.AVAILABLE_MINUTES.sum(),
                                            qUserVacInst.USER_VACATION_DEFINITION_ID.max()))));
            // Flattening happens inside the same run callback, so the map is fully built before
            // the connection work ends.
            return parseRawResultsToDtoList(rawResults);
        });
    }

    /**
     * Streams the map's entries in iteration order, so users come out in the order the query
     * returned them.
     */
    private List<UserVacationInstancesResultDTO> parseRawResultsToDtoList(
            LinkedHashMap<Long, List<UserVacationInstanceDTO>> rawResults) {
        return rawResults.entrySet()
                .stream()
                .map(this::entryToResultDto)
                .collect(Collectors.toList());
    }

    /**
     * One result DTO per user: the key becomes the user id and the value is the instance list
     * exactly as grouped.
     */
    private UserVacationInstancesResultDTO entryToResultDto(Map.Entry<Long, List<UserVacationInstanceDTO>> entry) {
        return UserVacationInstancesResultDTO.builder()
                .userId(entry.getKey())
                .instances(entry.getValue())
                .build();
    }
}
