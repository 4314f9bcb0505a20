/*
 * Active Objects entity for the Workweek_Scheme table. Each row is a named scheme whose workweek
 * days are kept as a single string column. It lists the VacmanUserEntity rows that point to it.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;

/**
 * Entity class for the Workweek_Scheme table
 */
@Preload
@Table("Workweek_Scheme")
public interface WorkweekSchemeEntityV3 extends Entity {

    String ID_COLUMN = "ID";
    String NAME_COLUMN = "NAME";
    String WORKWEEK_DAYS_COLUMN = "WORKWEEK_DAYS";

    String getName();
    void setName(String name);

    String getWorkweekDays();
    void setWorkweekDays(String workweekDays);

    /**
     * The reverse attribute names the getWorkweekScheme getter on VacmanUserEntity; both must be
     * renamed together.
     */
    @OneToMany(reverse = "getWorkweekScheme")
    VacmanUserEntity[] getVacmanUserEntities();
}
