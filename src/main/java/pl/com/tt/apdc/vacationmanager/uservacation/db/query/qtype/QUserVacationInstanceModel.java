/*
 * Querydsl table description for stored vacation instances. It exposes period dates, day and
 * minute balances and the owning definition id as typed column paths for SQL queries. The
 * constructor binds them to the named table.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.qtype;

import com.atlassian.pocketknife.spi.querydsl.EnhancedRelationalPathBase;
import com.querydsl.core.types.dsl.DatePath;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.Date;

public class QUserVacationInstanceModel extends EnhancedRelationalPathBase<QUserVacationInstanceModel> {

    private static QUserVacationInstanceModel instance;
    public final NumberPath ID = createIntegerCol("ID").asPrimaryKey().build();
    public final DatePath PERIOD_START = createDateCol("PERIOD_START_DATE", Date.class).build();
    public final DatePath PERIOD_END = createDateCol("PERIOD_END_DATE", Date.class).build();
    /**
     * Day counts in this table are double columns, so half days and other fractional values fit.
     * Minute counts are integer columns.
     */
    public final NumberPath ENTITLED_DAYS = createDoubleCol("ENTITLED_DAYS").build();
    public final NumberPath CARRY_OVER_DAYS = createDoubleCol("CARRY_OVER_DAYS").build();
    public final NumberPath CARRY_OVER_MINUTES = createIntegerCol("CARRY_OVER_MINUTES").build();
    public final NumberPath USED_DAYS = createDoubleCol("USED_DAYS").build();
    public final NumberPath USED_MINUTES = createIntegerCol("USED_MINUTES").build();
    public final NumberPath AVAILABLE_DAYS = createDoubleCol("AVAILABLE_DAYS").build();
    public final NumberPath AVAILABLE_MINUTES = createIntegerCol("AVAILABLE_MINUTES").build();
    public final NumberPath USER_VACATION_DEFINITION_ID =
            createIntegerCol("USER_VACATION_DEFINITION_ID").build();

    public QUserVacationInstanceModel() {
        // Queries built from these paths target this exact table name.
        super(QUserVacationInstanceModel.class, "AO_680A11_User_Vac_Inst_V6");
    }
}
