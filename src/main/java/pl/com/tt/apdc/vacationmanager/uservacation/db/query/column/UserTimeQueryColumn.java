/*
 * Constant names are the exact, case-sensitive column names accepted by both decoders'
 * getColumnExpression.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.column;

public enum UserTimeQueryColumn {
    USER_ID,
    USER_DISPLAY_NAME,
    ENTITLED_DAYS,
    AVAILABLE_DAYS,
    AVAILABLE_MINUTES,
    CARRY_OVER_DAYS,
    CARRY_OVER_MINUTES,
    USED_DAYS,
    USED_MINUTES
}
