/*
 * Maps a column name to the QueryDSL expression used for it: the user id and display name come
 * straight from the app-user and user tables, while every day and minute column is wrapped in
 * sum(), so any query using those must aggregate instance rows. Callers pass one of
 * UserTimeQueryColumn's constant names and get back a comparable expression.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.column;

import com.querydsl.core.types.dsl.ComparableExpressionBase;

import lombok.AllArgsConstructor;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQueryColumnDecoder;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QAppUserModel;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QCwdUserModel;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.qtype.QUserVacationInstanceModel;

@AllArgsConstructor
public class UserInstancesQueryColumnDecoder implements DslQueryColumnDecoder {

    private final QUserVacationInstanceModel qUserVacInst;
    private final QCwdUserModel qCwdUserModel;
    private final QAppUserModel qAppUserModel;


    @Override
    public ComparableExpressionBase getColumnExpression(String columnName) {

        // valueOf matches the name exactly and case-sensitively, so an unknown name throws
        // IllegalArgumentException here and a null name throws NullPointerException, before the
        // default branch.
        switch (UserTimeQueryColumn.valueOf(columnName)) {
            case USER_ID:
                return qAppUserModel.USER_ID;
            case USER_DISPLAY_NAME:
                return qCwdUserModel.DISPLAY_NAME;
            case ENTITLED_DAYS:
                return qUserVacInst.ENTITLED_DAYS.sum();
            case AVAILABLE_DAYS:
                return qUserVacInst.AVAILABLE_DAYS.sum();
            case AVAILABLE_MINUTES:
                return qUserVacInst.AVAILABLE_MINUTES.sum();
            case CARRY_OVER_DAYS:
                return qUserVacInst.CARRY_OVER_DAYS.sum();
            case CARRY_OVER_MINUTES:
                return qUserVacInst.CARRY_OVER_MINUTES.sum();
            case USED_DAYS:
                return qUserVacInst.USED_DAYS.sum();
            case USED_MINUTES:
                return qUserVacInst.USED_MINUTES.sum();

            default:throw new IllegalArgumentException("Cannot find column " + columnName);
        }
    }

    @Override
    public String getDefaultColumnName() {
        // Returns "USER_ID", which getColumnExpression maps back to the user id column.
        return UserTimeQueryColumn.USER_ID.name();
    }
}
