/*
 * Maps a column name to a QueryDSL expression like the instance decoder does, except that the
 * display name is wrapped in max(), so every column but the user id is an aggregate. In a query
 * grouped by user id, the name then needs no grouping of its own.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.column;

import com.querydsl.core.types.dsl.ComparableExpressionBase;

import lombok.AllArgsConstructor;

import pl.com.tt.apdc.vacationmanager.core.db.query.DslQueryColumnDecoder;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QAppUserModel;
import pl.com.tt.apdc.vacationmanager.jira.db.query.qtype.QCwdUserModel;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.qtype.QUserVacationInstanceModel;

@AllArgsConstructor
public class UserTimeSumQueryColumnDecoder implements DslQueryColumnDecoder {

    private final QUserVacationInstanceModel qUserVacInst;
    private final QCwdUserModel qCwdUserModel;
    private final QAppUserModel qAppUserModel;


    @Override
    public ComparableExpressionBase getColumnExpression(String columnName) {

        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null, so bad names fail here rather than at default.
        switch (UserTimeQueryColumn.valueOf(columnName)) {
            case USER_ID:
                return qAppUserModel.USER_ID;
            case USER_DISPLAY_NAME:
                // max() yields one name per group; for example, if all of a user's rows carry
                // "Ann", the result is "Ann".
                return qCwdUserModel.DISPLAY_NAME.max();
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
        // The returned name round-trips through getColumnExpression to the plain user id
        // expression.
        return UserTimeQueryColumn.USER_ID.name();
    }
}
