/*
 * Builds a Querydsl SQL query that starts from application users chosen by an explicit user list,
 * by user subqueries, or both. It left-joins each user's directory record and that user's vacation
 * definition for one vacation type. It also left-joins the vacation instances whose period
 * overlaps a date range. The constructor turns null inputs into empty lists and reduces users to
 * ids, and prepareQuery combines the two user filters through getUsersWhereBlock before adding the
 * joins. The returned query has no projection or grouping, so the executors that use it add those
 * themselves.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query;

import com.atlassian.jira.entity.WithId;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.pocketknife.api.querydsl.DatabaseConnection;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLQuery;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQuery;
import pl.com.tt.apdc.vacationmanager.core.db.query.DslSubQuery;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QAppUserModel;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QCwdUserModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.qtype.QUserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.qtype.QUserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

public class UserVacationInstancesQuery implements DslQuery {

    private final VacationTypeModel vacationType;
    private final LocalDate startDate;
    private final LocalDate endDate;
    /**
     * Ids of the explicitly requested users, read from each ApplicationUser; empty when no list
     * was given.
     */
    private List<Long> userList;
    private List<DslSubQuery> usersSubQueries;

    public UserVacationInstancesQuery(List<ApplicationUser> usersList,
                                      List<DslSubQuery> usersSubQueries,
                                      VacationTypeModel vacationType,
                                      LocalDate startDate, LocalDate endDate) {
        // A null user list becomes an empty one, so later code never sees null; for example, users
        // with ids 10 and 12 give [10, 12].
        this.userList = Optional.ofNullable(usersList)
                .orElse(new ArrayList<>()).stream().map(WithId::getId).collect(Collectors.toList());
        this.usersSubQueries = Optional.ofNullable(usersSubQueries).orElse(new ArrayList<>());
        this.vacationType = vacationType;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    private BooleanExpression getUsersWhereBlock() {
        // Each block may be absent, and only present ones are ORed onto the seed, so a user who
        // matches either the id list or any subquery is kept.
        List<Optional<BooleanExpression>> allWhereBlocks = Arrays.asList(getWhereBlockFromUsersList(), getWhereBlockFromUserSubQueries());
        // Empty IN condition matches no user when no user filters are present
        BooleanExpression emptyBooleanExpression = new QAppUserModel().USER_ID.in(new ArrayList<>());
        return allWhereBlocks.stream()
                .filter(Optional::isPresent)
                .map(Optional::get)
                .reduce(emptyBooleanExpression, BooleanExpression::or);
    }

    private Optional<BooleanExpression> getWhereBlockFromUsersList() {
        // An empty id list yields no block rather than an IN with no values, so the only empty IN
        // left is the seed in getUsersWhereBlock.
        if (CollectionUtils.isEmpty(userList)) {
            return Optional.empty();
        }
        return Optional.of(new QAppUserModel().USER_ID.in(userList));
    }

    private Optional<BooleanExpression> getWhereBlockFromUserSubQueries() {
        QAppUserModel qAppUserModel = new QAppUserModel();
        // Reducing with a null identity returns null for an empty subquery list, which ofNullable
        // turns into an empty Optional. Otherwise the first IN expression seeds the chain, so
        // subqueries A and B give USER_ID in A or USER_ID in B.
        return Optional.ofNullable(usersSubQueries.stream()
                .map(usersSubQuery -> qAppUserModel.USER_ID.in(usersSubQuery.prepareSubQuery()))
                .reduce(null,
                        (resultExpression, subQueryExpression) -> resultExpression == null ? subQueryExpression : resultExpression.or(subQueryExpression)));
    }

    @Override
    public SQLQuery<?> prepareQuery(DatabaseConnection databaseConnection) {
        QUserVacationInstanceModel qUserVacInst = new QUserVacationInstanceModel();
        QUserVacationDefinitionModel qUserVacDef = new QUserVacationDefinitionModel();
        QCwdUserModel qCwdUserModel = new QCwdUserModel();
        QAppUserModel qAppUserModel = new QAppUserModel();

        // The left joins keep every filtered user even without a definition or instance, leaving
        // those columns null. The instance join keeps periods that overlap the range: for a range
        // of 1 to 31 March, an instance from 1 January to 31 December passes, because its start is
        // on or before 31 March and its end is on or after 1 March. vacationType is dereferenced
        // here, so it must be non-null.
        return databaseConnection.query()
                .from(qAppUserModel)
                .where(getUsersWhereBlock())
                .leftJoin(qCwdUserModel)
                .on(qCwdUserModel.LOWER_USER_NAME.eq(qAppUserModel.LOWER_USER_NAME))
                .leftJoin(qUserVacDef)
                .on(qUserVacDef.USER_ID.eq(qAppUserModel.USER_ID)
                        .and(qUserVacDef.VACATION_KIND_ID.eq(vacationType.getId())))
                .leftJoin(qUserVacInst)
                .on(qUserVacInst.USER_VACATION_DEFINITION_ID.eq(qUserVacDef.ID)
                        .and(qUserVacInst.PERIOD_START.loe(DateConverter.toDate(endDate)))
                        .and(qUserVacInst.PERIOD_END.goe(DateConverter.toDate(startDate))));
    }
}
