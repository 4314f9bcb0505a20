package pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

/**
 * Entity class for the Workdays table of model version 1: the one workweek, as seven booleans
 * joined with commas (CollectionUtils.booleanArrayToString), Sunday first. Version 2 turns the first
 * row into the default workweek scheme.
 */
@Preload
@Table("Workdays")
public interface WorkdaysEntityV1 extends Entity {

    String ID_COLUMN = "ID";
    String WORKDAYS_COLUMN = "WORKDAYS";

    String getWorkdays();
    void setWorkdays(String workdays);
}
