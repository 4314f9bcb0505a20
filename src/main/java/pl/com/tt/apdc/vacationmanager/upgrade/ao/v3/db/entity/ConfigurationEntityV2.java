package pl.com.tt.apdc.vacationmanager.upgrade.ao.v3.db.entity;

import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;

/**
 * The Init_Data row as model version 2 knew it: every column of ConfigurationEntity plus the
 * supervisor and user group columns, which held group names. Version 3 turns those two groups into
 * the default team's members; version 4 migrates ConfigurationEntity alone, which drops them.
 * It keeps all of ConfigurationEntity's columns so that migrating to this entity loses no stored
 * setting.
 */
@Preload
@Table("Init_Data")
public interface ConfigurationEntityV2 extends ConfigurationEntity {

    String SUPERVISOR_GROUP_ID = "SUPERVISOR_GROUP_ID";
    String USER_GROUP_ID = "USER_GROUP_ID";

    void setSupervisorGroupId(String supervisorGroupId);
    String getSupervisorGroupId();

    void setUserGroupId(String userGroupId);
    String getUserGroupId();
}
