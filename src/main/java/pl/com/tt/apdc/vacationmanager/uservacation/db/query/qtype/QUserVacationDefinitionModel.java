/*
 * Querydsl table description for stored user vacation definitions. It exposes each column as a
 * typed path for building SQL queries. The constructor binds these paths to the named table.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.qtype;

import com.atlassian.pocketknife.spi.querydsl.EnhancedRelationalPathBase;
import com.querydsl.core.types.dsl.DatePath;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.Date;

public class QUserVacationDefinitionModel extends EnhancedRelationalPathBase<QUserVacationDefinitionModel> {

    private static QUserVacationDefinitionModel instance;
    public final NumberPath ID = createIntegerCol("ID").asPrimaryKey().build();
    public final NumberPath USER_ID = createLongCol("USER_ID").build();
    public final DatePath START_DATE = createDateCol("START_DATE", Date.class).build();
    public final DatePath VALID_THROUGH = createDateCol("VALID_THROUGH", Date.class).build();
    /**
     * Stored as a double, so a day limit can hold fractional values.
     */
    public final NumberPath DAY_LIMIT = createDoubleCol("DAY_LIMIT").build();
    public final NumberPath VACATION_KIND_ID = createIntegerCol("VACATION_KIND_ID").build();

    public QUserVacationDefinitionModel() {
        // Queries built from these paths target this exact table name.
        super(QUserVacationDefinitionModel.class, "AO_680A11_User_Vacation_Def_V6");
    }
}
