/*
 * Runs the same user vacation instances query as the instances executor, but returns one row per
 * user. Each row holds vacation time totals summed over every instance of the vacation type that
 * overlaps the date range. The constructor builds the query once and prepareQuery returns it. The
 * inherited prepareQueryWithQueryParameters helpers used by the fetch methods render it on a
 * connection, and each fetch method then adds its grouping. fetchAllRowCount counts users on the
 * unpaginated query, and fetchResults groups by user only and projects the sums into result DTOs.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.pocketknife.api.querydsl.DatabaseAccessor;
import com.querydsl.core.group.GroupBy;
import com.querydsl.core.types.Projections;

import java.time.LocalDate;
import java.util.List;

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
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.column.UserTimeSumQueryColumnDecoder;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto.UserVacationTimeResultDTO;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.qtype.QUserVacationInstanceModel;

public class UserVacationTimeSumQueryExecutor extends DslQueryExecutor<List<UserVacationTimeResultDTO>> {

    /**
     * Shared through prepareQuery and built once, so counting and fetching apply identical
     * filters, vacation type and dates.
     */
    private final DslQuery query;

    @Builder
    public UserVacationTimeSumQueryExecutor(DatabaseAccessor databaseAccessor,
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
     * Presets the required values, so callers only add users or subqueries and then call build().
     */
    public static UserVacationTimeSumQueryExecutorBuilder builder(DatabaseAccessor databaseAccessor,
                                                                  QueryParameters queryParameters,
                                                                  VacationTypeModel vacationTypeModel,
                                                                  LocalDate startDate,
                                                                  LocalDate endDate) {
        return new UserVacationTimeSumQueryExecutorBuilder()
                .databaseAccessor(databaseAccessor)
                .queryParameters(queryParameters)
                .vacationTypeModel(vacationTypeModel)
                .startDate(startDate)
                .endDate(endDate);
    }

    @Override
    protected DslQueryColumnDecoder prepareColumnDecoder() {
        QUserVacationInstanceModel qUserVacInst = new QUserVacationInstanceModel();
        QCwdUserModel qCwdUserModel = new QCwdUserModel();
        QAppUserModel qAppUserModel = new QAppUserModel();
        return new UserTimeSumQueryColumnDecoder(qUserVacInst, qCwdUserModel, qAppUserModel);
    }

    @Override
    protected DslQuery prepareQuery() {
        return query;
    }

    @Override
    public long fetchAllRowCount() {
        return databaseAccessor.run(databaseConnection -> {
            QAppUserModel qAppUserModel = new QAppUserModel();
            // Unpaginated so the total spans all pages; grouped by user id so each user counts
            // once, however many instances join.
            return prepareQueryWithQueryParametersWithoutPagination()
                    .prepareQuery(databaseConnection)
                    .groupBy(qAppUserModel.USER_ID)
                    .fetchCount();
        });
    }

    @Override
    public List<UserVacationTimeResultDTO> fetchResults() {
        return databaseAccessor.run(databaseConnection -> {
            QAppUserModel qAppUserModel = new QAppUserModel();
            QUserVacationInstanceModel qUserVacInst = new QUserVacationInstanceModel();
            // Grouping only by user id makes every sum run across all of that user's matching
            // instances; for example, entitled days of 20 and 6 give 26. A user with no
            // overlapping instance gets SQL NULL sums, because the left join leaves those columns
            // null. The arguments must follow the UserVacationTimeResultDTO constructor order,
            // which here puts the available values before the carry-over ones.
            return (List<UserVacationTimeResultDTO>) prepareQueryWithQueryParameters()
                    .prepareQuery(databaseConnection)
                    .groupBy(qAppUserModel.USER_ID)
                    .transform(GroupBy.groupBy(qAppUserModel.USER_ID)
                            .list(Projections.constructor(UserVacationTimeResultDTO.class,
                                    qAppUserModel.USER_ID,
                                    qUserVacInst.ENTITLED_DAYS.sum(),
                                    qUserVacInst.AVAILABLE_DAYS.sum(),
                                    qUserVacInst.AVAILABLE_MINUTES.sum(),
                                    qUserVacInst.CARRY_OVER_DAYS.sum(),
                                    qUserVacInst.CARRY_OVER_MINUTES.sum(),
                                    qUserVacInst.USED_DAYS.sum(),
                                    qUserVacInst.USED_MINUTES.sum())));
        });
    }
}
