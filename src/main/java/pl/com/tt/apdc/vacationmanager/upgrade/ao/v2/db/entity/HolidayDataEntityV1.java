package pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

/**
 * Entity class for the Holiday_Data table of model version 1: holidays without a scheme, all of
 * them belonging to the one holiday calendar. Version 2 copies them into the default scheme's
 * Holiday_Data_V2 rows and leaves these rows in place.
 */
@Preload
@Table("Holiday_Data")
public interface HolidayDataEntityV1 extends Entity {

    String ID_COLUMN = "ID";
    String DATE_COLUMN = "DATE";
    String YEARLY_COLUMN = "YEARLY";
    String DESCRIPTION_COLUMN = "DESCRIPTION";

    Date getDate();
    void setDate(Date date);

    Boolean getYearly();
    void setYearly(Boolean yearly);

    String getDescription();
    void setDescription(String description);
}
