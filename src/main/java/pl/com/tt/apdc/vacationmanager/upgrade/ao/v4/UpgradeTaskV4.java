/*
 * Upgrades the vacation plugin's Active Objects data from model version 3 to 4 by copying rows out
 * of the V3 entity tables into the new entity tables. upgrade() first brings the schema in line
 * with both the new and the V3 entity classes, then, only when the stored version is older than 4,
 * runs the copy steps in a fixed order: configuration texts, workweek schemes, vacation kinds,
 * period definitions, user vacation definitions, user vacation instances and vacation documents.
 * Three maps held on the instance translate old row IDs into new row IDs, so each step that writes
 * a foreign key depends on an earlier step having filled its map. The kind, definition and
 * instance tables are emptied before they are filled; the other tables are not.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v4;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigInteger;
import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import net.java.ao.DBParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity.PeriodDefinitionEntityV3;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity.UserVacationDefinitionEntityV3;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity.UserVacationInstanceEntityV3;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity.VacationDocumentEntityV3;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity.VacationKindEntityV3;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v4.db.entity.WorkweekSchemeEntityV3;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity.UserVacationDefinitionEntityV4;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity.UserVacationInstanceEntityV4;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity.VacationDocumentEntityV4;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacmanuser.db.entity.VacmanUserEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.dao.WorkweekSchemeDAO;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;

/**
 * The instance keeps state between steps: activeObjects and workweekSchemeDAO are assigned in
 * upgrade() and the ID maps grow as rows are copied, so the helper methods only work after
 * upgrade() has set those fields.
 */
@Scanned
public class UpgradeTaskV4 implements ActiveObjectsUpgradeTask {

    private static final Logger log = LoggerFactory.getLogger(UpgradeTaskV4.class);
    /**
     * Target version returned to Active Objects and compared against the stored version in
     * shouldMigrate().
     */
    private static final ModelVersion modelVersion = ModelVersion.valueOf("4");

    /**
     * Positions in the Boolean array parsed from a V3 scheme's workweek string, Monday first and
     * Sunday last.
     */
    private static final int MONDAY_INDEX = 0;
    private static final int TUESDAY_INDEX = 1;
    private static final int WEDNESDAY_INDEX = 2;
    private static final int THURSDAY_INDEX = 3;
    private static final int FRIDAY_INDEX = 4;
    private static final int SATURDAY_INDEX = 5;
    private static final int SUNDAY_INDEX = 6;

    /**
     * 8 * 60 = 480 minutes, given to every day the old scheme marked as a working day.
     */
    private static final int WORK_DAY_DEFAULT_MINUTES = 8 * 60;
    private final I18nHelper i18nHelper;
    private WorkweekSchemeDAO workweekSchemeDAO;
    private ActiveObjects activeObjects;

    /**
     * Old V3 vacation kind ID to the new kind ID; filled by migrateVacationKindEntity and read by
     * the period definition and user vacation definition steps, where a missing key yields a null
     * VACATION_KIND_ID.
     */
    private final Map<Integer, Integer> vacationKindsIdMapping = new HashMap<>();
    /**
     * Old V3 user vacation definition ID to the new ID; definitions skipped for a null kind never
     * get an entry, so instances pointing at them would look up null.
     */
    private final Map<Integer, Integer> userVacationDefinitionsIdMapping = new HashMap<>();
    /**
     * Old V3 user vacation instance ID to the new ID, read when documents are copied to set
     * USER_VACATION_INSTANCE_ID.
     */
    private final Map<Integer, Integer> userVacationInstancesIdMapping = new HashMap<>();

    @Inject
    public UpgradeTaskV4(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    @Override
    public ModelVersion getModelVersion() {
        return modelVersion;
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects) {

        // Stored on the instance because every migrate* helper reads this field rather than taking
        // it as a parameter.
        this.activeObjects = activeObjects;
        this.workweekSchemeDAO = new WorkweekSchemeDAO(activeObjects);

        /*
         * Definitions of how the database should look like according to
         * the given version.
         */
        activeObjects.migrate(ConfigurationEntity.class);
        // Each call lists the new class together with its V3 class so that both tables exist while
        // rows are copied from one to the other.
        activeObjects.migrate(VacationKindEntity.class, VacationKindEntityV3.class);
        activeObjects.migrate(PeriodDefinitionEntity.class, PeriodDefinitionEntityV3.class);
        activeObjects.migrate(WorkweekSchemeEntity.class, WorkweekSchemeEntityV3.class);
        activeObjects.migrate(UserVacationInstanceEntityV4.class, UserVacationInstanceEntityV3.class);
        activeObjects.migrate(VacationDocumentEntityV4.class, VacationDocumentEntityV3.class);
        activeObjects.migrate(UserVacationDefinitionEntityV4.class, UserVacationDefinitionEntityV3.class);

        // The order matters: kinds must be copied before period definitions and user vacation
        // definitions, definitions before instances, and instances before documents, because each
        // later step looks up IDs recorded by an earlier one.
        if (shouldMigrate(currentVersion)) {
            log.info("Upgrading configuration defaults on {}", currentVersion);
            updateConfigurationDefaults();
            log.info("Workweek configuration defaults on {}", currentVersion);
            log.info("Upgrading workweek scheme model from {} to {}", currentVersion, modelVersion);
            migrateWorkweekSchemes();
            log.info("Workweek scheme model migrated from {} to {}", currentVersion, modelVersion);
            log.info("Upgrading vacation kind model from {} to {}", currentVersion, modelVersion);
            migrateVacationKinds();
            log.info("Vacation kind model migrated from {} to {}", currentVersion, modelVersion);
            log.info("Upgrading period definition model from {} to {}", currentVersion, modelVersion);
            migratePeriodDefinitions();
            log.info("Period definition model migrated from {} to {}", currentVersion, modelVersion);
            log.info("Upgrading user vacation definition model from {} to {}", currentVersion, modelVersion);
            migrateUserVacationDefinitions();
            log.info("User vacation definition model migrated from {} to {}", currentVersion, modelVersion);
            log.info("Upgrading user vacation instance model from {} to {}", currentVersion, modelVersion);
            migrateUserVacationInstances();
            log.info("User vacation instance scheme model migrated from {} to {}", currentVersion, modelVersion);
            log.info("Upgrading vacation document model from {} to {}", currentVersion, modelVersion);
            migrateVacationDocuments();
            log.info("Vacation document model migrated from {} to {}", currentVersion, modelVersion);
        }
    }

    private boolean shouldMigrate(ModelVersion currentVersion) {
        // A null stored version skips the data copy; for example a stored version 3 is older than
        // 4 and triggers it, while 4 does not.
        return currentVersion != null && currentVersion.isOlderThan(modelVersion);
    }

    private void migrateWorkweekSchemes() {
        WorkweekSchemeEntityV3[] oldWorkweekSchemeEntities = activeObjects.find(WorkweekSchemeEntityV3.class);
        Arrays.stream(oldWorkweekSchemeEntities).forEach(this::migrateWorkweekSchemeEntity);
    }

    /**
     * Builds a replacement scheme from the old one and then moves every user of the old scheme
     * onto it, so user links survive the change of table.
     */
    protected void migrateWorkweekSchemeEntity(WorkweekSchemeEntityV3 oldWorkweekSchemeEntity) {

        WorkweekSchemeEntity newWorkweekSchemeEntity = createNewWorkweekSchemeEntity(oldWorkweekSchemeEntity);

        assignUserEntitiesToNewSchemes(oldWorkweekSchemeEntity, newWorkweekSchemeEntity);
    }

    private WorkweekSchemeEntity createNewWorkweekSchemeEntity(WorkweekSchemeEntityV3 oldWorkweekSchemeEntity) {

        WorkweekSchemeBean workweekSchemeBean = new WorkweekSchemeBean();
        // Only the seven index constants are read from this array, so the parsed string must yield
        // at least seven entries or the lookups below throw ArrayIndexOutOfBoundsException.
        Boolean[] workdays = CollectionUtils.stringToBooleanArray(oldWorkweekSchemeEntity.getWorkweekDays());

        workweekSchemeBean.setName(oldWorkweekSchemeEntity.getName());
        // Every migrated scheme uses one minute count for all working days, since the old model
        // only stored which days were worked.
        workweekSchemeBean.setType(WorkweekSchemeType.SAME_WORK_MINUTES_FOR_ALL_DAYS);

        Map<DayOfWeek, Integer> workweekMinutes = new HashMap<>();
        // For a scheme that works Monday to Friday this puts 480 on the five weekdays and 0 on
        // Saturday and Sunday.
        workweekMinutes.put(DayOfWeek.MONDAY, workdays[MONDAY_INDEX] ? WORK_DAY_DEFAULT_MINUTES : 0);
        workweekMinutes.put(DayOfWeek.TUESDAY, workdays[TUESDAY_INDEX] ? WORK_DAY_DEFAULT_MINUTES : 0);
        workweekMinutes.put(DayOfWeek.WEDNESDAY, workdays[WEDNESDAY_INDEX] ? WORK_DAY_DEFAULT_MINUTES : 0);
        workweekMinutes.put(DayOfWeek.THURSDAY, workdays[THURSDAY_INDEX] ? WORK_DAY_DEFAULT_MINUTES : 0);
        workweekMinutes.put(DayOfWeek.FRIDAY, workdays[FRIDAY_INDEX] ? WORK_DAY_DEFAULT_MINUTES : 0);
        workweekMinutes.put(DayOfWeek.SATURDAY, workdays[SATURDAY_INDEX] ? WORK_DAY_DEFAULT_MINUTES : 0);
        workweekMinutes.put(DayOfWeek.SUNDAY, workdays[SUNDAY_INDEX] ? WORK_DAY_DEFAULT_MINUTES : 0);

        workweekSchemeBean.setWorkweekMinutes(workweekMinutes);

        // The DAO persists the bean and returns the created entity, which the caller then attaches
        // to users.
        return workweekSchemeDAO.create(workweekSchemeBean);
    }

    private void assignUserEntitiesToNewSchemes(WorkweekSchemeEntityV3 oldWorkweekScheme,
                                                WorkweekSchemeEntity newWorkweekScheme) {

        // Each user is repointed and saved individually; nothing is written for users unless
        // save() is called.
        VacmanUserEntity[] vacmanUsers = oldWorkweekScheme.getVacmanUserEntities();
        for (VacmanUserEntity vacmanUser : vacmanUsers) {
            vacmanUser.setWorkweekScheme(newWorkweekScheme);
            vacmanUser.save();
        }
    }

    private void migrateUserVacationInstances() {
        // Existing V4 instances are removed first so the table holds only rows copied from V3
        // after this step.
        deleteAllNewVacationInstances();
        UserVacationInstanceEntityV3[] oldUserVacationInstances = activeObjects.find(UserVacationInstanceEntityV3.class);
        Arrays.stream(oldUserVacationInstances).forEach(this::migrateUserVacationInstanceEntity);
    }

    private void deleteAllNewVacationInstances() {
        activeObjects.delete(activeObjects.find(UserVacationInstanceEntityV4.class));
    }

    /**
     * An instance whose definition exists but has no kind is skipped, matching the skip in
     * migrateUserVacationDefinitionEntity; an instance with no definition at all is still copied
     * with a null definition ID.
     */
    protected void migrateUserVacationInstanceEntity(UserVacationInstanceEntityV3 oldUserVacationInstanceEntity) {

        // Skip this instance if it belongs to vacation kind which is no longer available in the system.
        if (oldUserVacationInstanceEntity.getUserVacationDefinition() != null &&
                oldUserVacationInstanceEntity.getUserVacationDefinition().getVacationKind() == null) {

            log.error("Skipping VacationInstance migration ID: {}. VacationKind is null!",
                    oldUserVacationInstanceEntity.getUserVacationDefinition().getID());
            return;
        }

        // AvailableDays = EntitledDays + CarryOverDays - UsedDays
        BigInteger availableDays = BigInteger.valueOf(oldUserVacationInstanceEntity.getEntitledDays().intValue())
                .add(BigInteger.valueOf(oldUserVacationInstanceEntity.getCarryOverDays().intValue()))
                .subtract(BigInteger.valueOf(oldUserVacationInstanceEntity.getUsedDays().intValue()));

        Integer userVacationDefinitionId = null;

        if (oldUserVacationInstanceEntity.getUserVacationDefinition() != null) {
            Integer oldUserVacationDefinitionId = oldUserVacationInstanceEntity.getUserVacationDefinition().getID();
            // Returns null when the old definition was not copied, leaving the new instance
            // without a definition.
            userVacationDefinitionId = userVacationDefinitionsIdMapping.get(oldUserVacationDefinitionId);
        }

        // Day counts are copied as doubles while every minute column starts at 0, since the old
        // model tracked days only.
        UserVacationInstanceEntityV4 userVacationInstanceEntity = activeObjects.create(UserVacationInstanceEntityV4.class,
                new DBParam("PERIOD_START_DATE", oldUserVacationInstanceEntity.getPeriodStartDate()),
                new DBParam("PERIOD_END_DATE", oldUserVacationInstanceEntity.getPeriodEndDate()),
                new DBParam("ENTITLED_DAYS", oldUserVacationInstanceEntity.getEntitledDays().doubleValue()),
                new DBParam("CARRY_OVER_DAYS", oldUserVacationInstanceEntity.getCarryOverDays().doubleValue()),
                new DBParam("CARRY_OVER_MINUTES", 0),
                new DBParam("AVAILABLE_DAYS", availableDays.doubleValue()),
                new DBParam("USED_DAYS", oldUserVacationInstanceEntity.getUsedDays().doubleValue()),
                new DBParam("USED_MINUTES", 0),
                new DBParam("AVAILABLE_MINUTES", 0),
                new DBParam("USER_VACATION_DEFINITION_ID", userVacationDefinitionId)
        );
        // Recorded so migrateVacationDocumentEntity can relink documents to the new instance.
        userVacationInstancesIdMapping.put(oldUserVacationInstanceEntity.getID(), userVacationInstanceEntity.getID());
    }

    private void migrateVacationDocuments() {
        VacationDocumentEntityV3[] vacationDocuments = activeObjects.find(VacationDocumentEntityV3.class);
        Arrays.stream(vacationDocuments).forEach(this::migrateVacationDocumentEntity);
    }

    /**
     * Documents are not deleted first, so this step appends to whatever VacationDocumentEntityV4
     * rows already exist; every copied document is marked DAILY and gets 0 calculated minutes.
     */
    protected void migrateVacationDocumentEntity(VacationDocumentEntityV3 oldVacationDocumentEntity) {

        Integer userVacationInstanceId = null;

        if (oldVacationDocumentEntity.getUserVacationInstance() != null) {
            Integer oldUserVacationInstanceId = oldVacationDocumentEntity.getUserVacationInstance().getID();
            // Null when the instance was skipped or not mapped, leaving the document unlinked.
            userVacationInstanceId = userVacationInstancesIdMapping.get(oldUserVacationInstanceId);
        }

        activeObjects.create(VacationDocumentEntityV4.class,
                new DBParam("ISSUE_ID", oldVacationDocumentEntity.getIssueId()),
                new DBParam("REPORTER_ID", oldVacationDocumentEntity.getReporterId()),
                new DBParam("SUPERVISOR_ID", oldVacationDocumentEntity.getSupervisorId()),
                new DBParam("PERIOD_TYPE", PeriodType.DAILY),
                new DBParam("START_DATE", oldVacationDocumentEntity.getStartDate()),
                new DBParam("END_DATE", oldVacationDocumentEntity.getEndDate()),
                new DBParam("CALCULATED_DAYS", oldVacationDocumentEntity.getCalculatedDays().doubleValue()),
                new DBParam("CALCULATED_MINUTES", 0),
                new DBParam("USER_VACATION_INSTANCE_ID", userVacationInstanceId));
    }

    /**
     * The new kind table is cleared before copying, so every kind afterwards comes from V3 and has
     * a mapped ID.
     */
    private void migrateVacationKinds() {
        deleteAllNewVacationKinds();
        VacationKindEntityV3[] vacationKinds = activeObjects.find(VacationKindEntityV3.class);
        Arrays.stream(vacationKinds).forEach(this::migrateVacationKindEntity);
    }

    private void deleteAllNewVacationKinds() {
        activeObjects.delete(activeObjects.find(VacationKindEntity.class));
    }

    /**
     * A null default day limit stays null instead of calling doubleValue() on it; every copied
     * kind gets the DAILY document period type.
     */
    protected void migrateVacationKindEntity(VacationKindEntityV3 oldVacationKindEntity) {
        VacationKindEntity vacationKindEntity = activeObjects.create(VacationKindEntity.class,
                new DBParam("NAME", oldVacationKindEntity.getName()),
                new DBParam("ISSUE_TYPE_ID", oldVacationKindEntity.getIssueTypeId()),
                new DBParam("VACATION_KIND_TYPE", oldVacationKindEntity.getVacationKindType()),
                new DBParam("VALID_THROUGH", oldVacationKindEntity.getValidThrough()),
                new DBParam("HAS_DAY_LIMIT", oldVacationKindEntity.getHasDayLimit()),
                new DBParam("DEFAULT_DAY_LIMIT", (oldVacationKindEntity.getDefaultDayLimit() == null) ? null :
                        oldVacationKindEntity.getDefaultDayLimit().doubleValue()),
                new DBParam("CARRY_OVER", oldVacationKindEntity.getCarryOver()),
                new DBParam("VACATION_DOCUMENT_PERIOD_TYPE", VacationDocumentPeriodType.DAILY)
        );
        // Later steps translate kind references through this entry.
        vacationKindsIdMapping.put(oldVacationKindEntity.getID(), vacationKindEntity.getID());
    }

    private void migratePeriodDefinitions() {
        PeriodDefinitionEntityV3[] periodDefinitions = activeObjects.find(PeriodDefinitionEntityV3.class);
        Arrays.stream(periodDefinitions).forEach(this::migratePeriodDefinitionEntity);
    }

    /**
     * Expects every old period definition to reference a kind; a null kind would make getID()
     * throw a NullPointerException and stop the upgrade.
     */
    private void migratePeriodDefinitionEntity(PeriodDefinitionEntityV3 oldPeriodDefinition) {
        int oldVacationKindId = oldPeriodDefinition.getVacationKind().getID();
        Integer vacationKindId = vacationKindsIdMapping.get(oldVacationKindId);
        activeObjects.create(PeriodDefinitionEntity.class,
                new DBParam("VALUE", oldPeriodDefinition.getValue()),
                new DBParam("TYPE", oldPeriodDefinition.getType()),
                new DBParam("START_DATE", oldPeriodDefinition.getStartDate()),
                new DBParam("VACATION_KIND_ID", vacationKindId)
        );
    }

    private void migrateUserVacationDefinitions() {
        // Existing V4 definitions are removed first so only rows copied from V3 remain and every
        // remaining row has a mapped ID.
        deleteAllNewVacationDefinitions();
        UserVacationDefinitionEntityV3[] userVacationDefinitions = activeObjects.find(UserVacationDefinitionEntityV3.class);
        Arrays.stream(userVacationDefinitions).forEach(this::migrateUserVacationDefinitionEntity);
    }

    private void deleteAllNewVacationDefinitions() {
        activeObjects.delete(activeObjects.find(UserVacationDefinitionEntityV4.class));
    }

    /**
     * Definitions without a kind are logged and skipped, so they get no ID mapping and their
     * instances are skipped later too.
     */
    protected void migrateUserVacationDefinitionEntity(UserVacationDefinitionEntityV3 oldUserVacationDefinitionEntity) {

        if (oldUserVacationDefinitionEntity.getVacationKind() == null) {

            log.error("Skipping VacationDefinition migration ID: {}. VacationKind is null!",
                    oldUserVacationDefinitionEntity.getID());
            return;
        }

        int oldVacationKindId = oldUserVacationDefinitionEntity.getVacationKind().getID();
        Integer vacationKindId = vacationKindsIdMapping.get(oldVacationKindId);
        UserVacationDefinitionEntityV4 createdUserVacationDefinitionEntity = activeObjects.create(
                UserVacationDefinitionEntityV4.class,
                new DBParam("USER_KEY", oldUserVacationDefinitionEntity.getUserKey()),
                new DBParam("START_DATE", oldUserVacationDefinitionEntity.getStartDate()),
                new DBParam("VALID_THROUGH", oldUserVacationDefinitionEntity.getValidThrough()),
                new DBParam("DAY_LIMIT", oldUserVacationDefinitionEntity.getDayLimit().doubleValue()),
                new DBParam("VACATION_KIND_ID", vacationKindId));
        // Lets migrateUserVacationInstanceEntity set USER_VACATION_DEFINITION_ID on the copied
        // instances.
        userVacationDefinitionsIdMapping.put(oldUserVacationDefinitionEntity.getID(),
                createdUserVacationDefinitionEntity.getID());
    }

    /**
     * Only the first configuration row is updated, with its half-day and hourly summary texts
     * taken from the i18n resources; with no rows it logs and returns without creating one.
     */
    private void updateConfigurationDefaults() {
        ConfigurationEntity[] c = activeObjects.find(ConfigurationEntity.class);

        if (c.length == 0) {
            log.info("There's no configuration to update.");
            return;
        }

        ConfigurationEntity config = c[0];
        config.setAutomaticSummaryTextHalfday(
                i18nHelper.getText("vacationmanager.initialsetup.automatic.summary.text.half.daily"));
        config.setAutomaticSummaryTextHourly(
                i18nHelper.getText("vacationmanager.initialsetup.automatic.summary.text.hourly"));
        config.save();
    }
}
