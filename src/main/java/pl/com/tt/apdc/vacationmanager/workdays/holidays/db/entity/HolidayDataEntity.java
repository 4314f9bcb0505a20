/*
 * Maps one holiday to an Active Objects table: a date, a yearly-repeat flag, a free-text
 * description and a required link to its holiday scheme. The column constants let queries name
 * these columns as strings.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("Holiday_Data_V2")
public interface HolidayDataEntity extends Entity {

    String ID_COLUMN = "ID";
    String DATE_COLUMN = "DATE";
    String YEARLY_COLUMN = "YEARLY";
    String DESCRIPTION_COLUMN = "DESCRIPTION";
    String HOLIDAY_SCHEME_ID_COLUMN = "HOLIDAY_SCHEME_ID";

    @Indexed
    Date getDate();

    void setDate(Date date);

    @Indexed
    Boolean getYearly();

    void setYearly(Boolean yearly);

    String getDescription();

    void setDescription(String description);

    @NotNull()
    HolidaySchemeEntity getHolidayScheme();

    void setHolidayScheme(HolidaySchemeEntity holidayScheme);

}
