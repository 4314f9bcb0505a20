/*
 * Moves stored data to ActiveObjects model version 2. upgrade migrates the listed tables, builds
 * the DAOs through initServices and, only when the stored version is older than 2, reads the first
 * configuration row and fills in its default workweek and holiday scheme ids. The workweek path
 * copies the first old workdays row into a new workweek scheme. The holiday path creates a default
 * holiday scheme and copies every old holiday row into it. Each path runs only while its matching
 * id is null, so a second run leaves existing schemes alone.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v2;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import net.java.ao.DBParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.db.dao.ConfigurationDAO;
import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity.HolidayDataEntityV1;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v2.db.entity.WorkdaysEntityV1;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity.WorkweekSchemeEntityV3;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidayDataDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.dao.HolidaySchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;

@Scanned
public class UpgradeTaskV2 implements ActiveObjectsUpgradeTask {

  private static final Logger log = LoggerFactory.getLogger(UpgradeTaskV2.class);
  /**
   * Version this task brings the schema to; upgrade compares the stored version against it to
   * decide whether data is copied.
   */
  private final ModelVersion modelVersion = ModelVersion.valueOf("2");
  private final I18nHelper i18nHelper;
  protected ActiveObjects activeObjects;
  protected ConfigurationDAO configurationDAO;
  protected HolidaySchemeDAO holidaySchemeDAO;
  protected HolidayDataDAO holidayDataDAO;

  @Inject
  public UpgradeTaskV2(@ComponentImport I18nHelper i18nHelper) {
    this.i18nHelper = i18nHelper;
  }

  @Override
  public ModelVersion getModelVersion() {
    return modelVersion;
  }

  @Override
  public void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects) {
    // Kept in a field because the helper methods read it from there instead of taking it as an
    // argument.
    this.activeObjects = activeObjects;
    // Table migration runs on every call, even when currentVersion is null or already 2; only the
    // data copy below depends on the version.
    activeObjects.migrate(ConfigurationEntity.class, HolidaySchemeEntity.class,
        HolidayDataEntity.class, WorkweekSchemeEntityV3.class, WorkdaysEntityV1.class,
        HolidayDataEntityV1.class);

    this.initServices(activeObjects);
    // A null currentVersion skips the data copy entirely, leaving just the migrated tables.
    if (currentVersion != null && currentVersion.isOlderThan(this.modelVersion)) {
      log.info("Upgrading ao model from {} to {}", currentVersion, this.modelVersion);

      ConfigurationEntity configurationEntity = null;
      ConfigurationEntity[] configurationEntities = configurationDAO.getAll();
      if (configurationEntities.length > 0) {
        // Only the first configuration row is upgraded; any further rows are left unchanged.
        configurationEntity = configurationEntities[0];
        if (upgradeWorkweekScheme(configurationEntity)) {
          log.info("Workweek scheme upgraded succesfully!");
        } else {
          log.info("Aborting. Default workweek scheme already exists!");
        }
        if (upgradeHolidayScheme(configurationEntity)) {
          log.info("Holiday scheme upgraded succesfully!");
        } else {
          log.info("Aborting. Default holiday scheme already exists!");
        }
      } else {
        log.info("Aborting. Configuration data does not exists!");
      }
    }
  }

  protected void initServices(ActiveObjects activeObjects) {
    this.configurationDAO = new ConfigurationDAO(activeObjects);
    this.holidaySchemeDAO = new HolidaySchemeDAO(activeObjects);
    // holidaySchemeDAO must be assigned first because it is passed into HolidayDataDAO; reversing
    // these lines would hand it null.
    this.holidayDataDAO = new HolidayDataDAO(activeObjects, holidaySchemeDAO);
  }

  protected boolean upgradeWorkweekScheme(ConfigurationEntity configurationEntity) {
    // A non-null id means a default scheme is already linked, so nothing is created and false is
    // returned.
    if (configurationEntity.getDefaultWorkweekSchemeId() == null) {
      WorkweekSchemeEntityV3 defaultWorkweekScheme =
          createDefaultWorkweekScheme(getOldWorkweekDays());
      configurationEntity.setDefaultWorkweekSchemeId(defaultWorkweekScheme.getID());
      configurationEntity.save();
      activeObjects.flushAll();
      return true;
    }
    return false;
  }

  protected WorkweekSchemeEntityV3 createDefaultWorkweekScheme(Boolean[] workdays) {
    // NAME is the translated text for the I18nHelper locale, and the day flags are stored as one
    // string through CollectionUtils.booleanArrayToString.
    return activeObjects.create(WorkweekSchemeEntityV3.class,
        new DBParam("NAME", i18nHelper.getText(
            "vacationmanager.initialsetup.default.workweek.scheme.name")),
        new DBParam("WORKWEEK_DAYS", CollectionUtils.booleanArrayToString(workdays)));
  }

  protected Boolean[] getOldWorkweekDays() {
    WorkdaysEntityV1[] workdaysEntities = activeObjects.find(WorkdaysEntityV1.class);
    // Only the first old workdays row is read; with no rows, the service's default array is
    // returned as is.
    if (workdaysEntities.length > 0) {
      Boolean[] workweekDays = CollectionUtils.stringToBooleanArray(workdaysEntities[0]
          .getWorkdays());
      Boolean[] convertedWorkweekDays = new Boolean[workweekDays.length];
      for (int i = 0; i < workweekDays.length; i++) {
        // Rotates the flags left by one: for seven entries, new index 0 takes old index 1 and new
        // index 6 takes old index 0.
        convertedWorkweekDays[i] = workweekDays[(i + 1) % 7];
      }

      return convertedWorkweekDays;
    }
    return HolidaySchemeManagerService.DEFAULT_WORKDAYS;
  }

  protected boolean upgradeHolidayScheme(ConfigurationEntity configurationEntity) {
    // Same guard as for the workweek scheme: an existing id returns false without reading or
    // writing any holiday data.
    if (configurationEntity.getDefaultHolidaySchemeId() == null) {
      HolidaySchemeEntity defaultScheme = createDefaultHolidayScheme();
      HolidayDataEntityV1[] oldHolidayEntities = activeObjects.find(HolidayDataEntityV1.class);
      // Old V1 rows are only read and copied here; nothing removes them from their table.
      updateV1HolidayDataToV2(oldHolidayEntities, defaultScheme);

      configurationEntity.setDefaultHolidaySchemeId(defaultScheme.getID());
      configurationEntity.save();
      activeObjects.flushAll();
      return true;
    }
    return false;
  }

  protected HolidaySchemeEntity createDefaultHolidayScheme() {
    HolidaySchemeBean bean = new HolidaySchemeBean();
    bean.setName(i18nHelper.getText("vacationmanager.initialsetup.default.holiday.scheme.name"));
    return holidaySchemeDAO.create(bean);
  }

  protected void updateV1HolidayDataToV2(HolidayDataEntityV1[] oldEntities,
      HolidaySchemeEntity defaultHolidayScheme) {

    // Each old row yields exactly one new row, linked to the given scheme through its id.
    Arrays.stream(oldEntities).forEach(oldEntity -> {
      HolidayDataBean bean = new HolidayDataBean();
      bean.setLocalDate(DateConverter.toLocalDate(oldEntity.getDate()));
      bean.setDescription(oldEntity.getDescription());
      bean.setHolidaySchemeId(defaultHolidayScheme.getID());
      bean.setYearly(oldEntity.getYearly());
      // A null yearly flag is treated as not yearly, so the row keeps its plainly converted date.
      if (oldEntity.getYearly() != null && oldEntity.getYearly()) {
        // Yearly holidays: shift the date by one day and store it in year 1970.
        bean.setLocalDate(DateConverter.toLocalDate(convertDateYear(oldEntity.getDate())));
      }
      holidayDataDAO.create(bean);
    });
  }

  protected Date convertDateYear(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // The day is added before the year is reset, so 31 Dec 2015 becomes 1 Jan 1970 rather than
    // 1971, and 29 Feb 2016 becomes 1 Mar 1970; setting 1970 first would roll the invalid 29 Feb
    // to 1 Mar and the add would then give 2 Mar.
    cal.add(Calendar.DAY_OF_YEAR, 1);
    cal.set(Calendar.YEAR, 1970);
    return cal.getTime();
  }
}
