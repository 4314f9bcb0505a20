/*
 * Moves the vacation plugin's stored data to Active Objects model version 6 by rebuilding the
 * definition, instance and document tables from the rows of older entity versions. upgrade stores
 * the ActiveObjects handle in a field and runs the steps only when the stored version is older
 * than 6. It first empties the new tables, then copies definitions, instances and documents in
 * that order. Each copy step rewrites foreign keys through an old-to-new id map that the step
 * before it fills. It finishes by filling blank user picker texts in the first configuration row.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao.v6;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import net.java.ao.DBParam;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.db.entity.ConfigurationEntity;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity.UserVacationDefinitionEntityV4;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity.UserVacationInstanceEntityV4;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v5.db.entity.VacationDocumentEntityV4;
import pl.com.tt.apdc.vacationmanager.upgrade.ao.v6.db.entity.UserVacationDefinitionEntityV5;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Scanned
public class UpgradeTaskV6 implements ActiveObjectsUpgradeTask {

    private static final Logger log = LoggerFactory.getLogger(UpgradeTaskV6.class);

    /**
     * Target version of this task. shouldMigrate compares the stored version against it, and every
     * log line reports it.
     */
    private static final ModelVersion modelVersion = ModelVersion.valueOf("6");

    private final UserManager userManager;

    private final I18nHelper i18nHelper;

    /**
     * Maps an old definition id, from either the V4 or the V5 table, to the id of the row created
     * for it in the new table. The definition copy methods fill it and
     * migrateUserVacationInstanceEntity reads it. A skipped definition gets no entry, so lookups
     * for it return null.
     */
    private final Map<Integer, Integer> userVacationDefinitionsIdMapping = new HashMap<>();

    /**
     * Maps an old instance id to the new instance id, filled by migrateUserVacationInstanceEntity
     * and read by migrateVacationDocumentEntity to relink documents.
     */
    private final Map<Integer, Integer> userVacationInstancesIdMapping = new HashMap<>();

    /**
     * Not final because upgrade assigns it on each call. Every private helper reads this field, so
     * they work only after upgrade has set it.
     */
    private ActiveObjects activeObjects;

    @Inject
    public UpgradeTaskV6(@ComponentImport UserManager userManager,
            @ComponentImport I18nHelper i18nHelper) {
        this.userManager = userManager;
        this.i18nHelper = i18nHelper;
    }

    @Override
    public ModelVersion getModelVersion() {
        return modelVersion;
    }

    @Override
    public void upgrade(ModelVersion currentVersion, ActiveObjects activeObjects) {
        // Assigned before anything else because all helper methods go through the field rather
        // than the parameter.
        this.activeObjects = activeObjects;
        // A null stored version, or one at 6 or newer, skips the whole upgrade, including the
        // configuration defaults.
        if (shouldMigrate(currentVersion)) {
            activeObjects.migrate(ConfigurationEntity.class);

            // The old V4 and V5 definition classes are migrated alongside the new one so all three
            // tables exist and can be read within the same upgrade.
            activeObjects
                    .migrate(
                            UserVacationDefinitionEntity.class, UserVacationDefinitionEntityV4.class, UserVacationDefinitionEntityV5.class
                    );

            activeObjects
                    .migrate(
                            UserVacationInstanceEntity.class,
                            UserVacationInstanceEntityV4.class
                    );

            activeObjects.migrate(
                    VacationDocumentEntity.class,
                    VacationDocumentEntityV4.class
            );

            log.info("Deleting all new entities from model {}", modelVersion);
            // Clearing the target tables first means a repeated run recreates rows instead of
            // adding duplicates. Documents are deleted before instances, and instances before
            // definitions, so child rows are deleted before the rows that their
            // USER_VACATION_INSTANCE_ID and USER_VACATION_DEFINITION_ID columns point to.
            deleteAllNewEntities();
            log.info("Done deleting all new entities from model {}", modelVersion);

            log.info("Upgrading user vacation definition model from {} to {}", currentVersion, modelVersion);
            // Definitions, instances and documents must be copied in this order, since each step
            // looks up new parent ids in the map built by the previous one.
            migrateUserVacationDefinitions();
            log.info("User vacation definition model migrated from {} to {}", currentVersion, modelVersion);

            log.info("Upgrading user vacation instance model from {} to {}", currentVersion, modelVersion);
            migrateUserVacationInstances();
            log.info("User vacation instance scheme model migrated from {} to {}", currentVersion, modelVersion);

            log.info("Upgrading vacation document model from {} to {}", currentVersion, modelVersion);
            migrateVacationDocuments();
            log.info("Vacation document model migrated from {} to {}", currentVersion, modelVersion);

            log.info("Upgrading configuration defaults on {}", currentVersion);
            updateConfigurationDefaults();
            log.info("Workweek configuration defaults on {}", currentVersion);
        }
    }

    private void deleteAllNewEntities() {
        activeObjects.delete(activeObjects.find(VacationDocumentEntity.class));
        activeObjects.delete(activeObjects.find(UserVacationInstanceEntity.class));
        activeObjects.delete(activeObjects.find(UserVacationDefinitionEntity.class));
    }

    private boolean shouldMigrate(ModelVersion currentVersion) {
        return currentVersion != null && currentVersion.isOlderThan(modelVersion);
    }

    /**
     * Rows from the V5 table take precedence. The V4 table is read only when V5 has no rows, so
     * when both tables hold data the V4 rows are not copied.
     */
    private void migrateUserVacationDefinitions() {
        UserVacationDefinitionEntityV5[] userVacationDefinitionsV5 = activeObjects
                .find(UserVacationDefinitionEntityV5.class);

        if (userVacationDefinitionsV5.length > 0) {
            log.info("Found V5 vacationDefinition. Migrating V5.");
            Arrays.stream(userVacationDefinitionsV5).forEach(this::migrateUserVacationDefinitionEntityV5);
            log.info("Done migrating vacationDefinition V5.");
        } else {
            log.info("VacationDefinition V5 NOT FOUND. Migrating V4.");
            UserVacationDefinitionEntityV4[] userVacationDefinitionsV4 = activeObjects
                    .find(UserVacationDefinitionEntityV4.class);

            Arrays.stream(userVacationDefinitionsV4).forEach(this::migrateUserVacationDefinitionEntityV4);
            log.info("Done migrating vacationDefinition V4.");
        }
    }

    /**
     * V4 rows store a user key, which is resolved through UserManager to the numeric user id that
     * the new table needs. A row with a null vacation kind or an unknown user key is logged and
     * skipped without a map entry. The day limit is written via doubleValue.
     */
    private void migrateUserVacationDefinitionEntityV4(UserVacationDefinitionEntityV4 oldUserVacationDefinitionEntity) {
        if (oldUserVacationDefinitionEntity.getVacationKind() == null) {
            log.error("Skipping VacationDefinition migration ID: {}. VacationKind is null!",
                    oldUserVacationDefinitionEntity.getID());
            return;
        }

        ApplicationUser user = userManager.getUserByKey(oldUserVacationDefinitionEntity.getUserKey());

        if (user == null) {
            log.error("missing user with key {" + oldUserVacationDefinitionEntity.getUserKey() +
                    "} - skipping migration of vacation definition with ID {" + oldUserVacationDefinitionEntity.getID() + "}");
            return;
        }

        // USER_ID takes the resolved user's id, while the remaining columns are copied from the
        // old row. The vacation kind is stored by its id.
        UserVacationDefinitionEntity newUserVacationDefinitionEntity = activeObjects.create(
                UserVacationDefinitionEntity.class,
                new DBParam("USER_ID", user.getId()),
                new DBParam("START_DATE", oldUserVacationDefinitionEntity.getStartDate()),
                new DBParam("VALID_THROUGH", oldUserVacationDefinitionEntity.getValidThrough()),
                new DBParam("DAY_LIMIT", oldUserVacationDefinitionEntity.getDayLimit().doubleValue()),
                new DBParam("VACATION_KIND_ID", oldUserVacationDefinitionEntity.getVacationKind().getID())
        );

        userVacationDefinitionsIdMapping
                .put(oldUserVacationDefinitionEntity.getID(), newUserVacationDefinitionEntity.getID());
    }

    /**
     * V5 rows already hold the user id and day limit in the target form, so only the vacation kind
     * is checked and no user lookup is needed.
     */
    private void migrateUserVacationDefinitionEntityV5(UserVacationDefinitionEntityV5 oldUserVacationDefinitionEntity) {
        if (oldUserVacationDefinitionEntity.getVacationKind() == null) {
            log.error("Skipping VacationDefinition migration ID: {}. VacationKind is null!",
                    oldUserVacationDefinitionEntity.getID());
            return;
        }

        UserVacationDefinitionEntity newUserVacationDefinitionEntity = activeObjects.create(
                UserVacationDefinitionEntity.class,
                new DBParam("USER_ID", oldUserVacationDefinitionEntity.getUserId()),
                new DBParam("START_DATE", oldUserVacationDefinitionEntity.getStartDate()),
                new DBParam("VALID_THROUGH", oldUserVacationDefinitionEntity.getValidThrough()),
                new DBParam("DAY_LIMIT", oldUserVacationDefinitionEntity.getDayLimit()),
                new DBParam("VACATION_KIND_ID", oldUserVacationDefinitionEntity.getVacationKind().getID())
        );

        userVacationDefinitionsIdMapping
                .put(oldUserVacationDefinitionEntity.getID(), newUserVacationDefinitionEntity.getID());
    }

    private void migrateUserVacationInstances() {
        UserVacationInstanceEntityV4[] oldUserVacationInstances = activeObjects
                .find(UserVacationInstanceEntityV4.class);

        Arrays.stream(oldUserVacationInstances).forEach(this::migrateUserVacationInstanceEntity);
    }

    /**
     * The instance is always created, even when the definition link cannot be resolved. Both a
     * missing definition and a skipped one lead to a null USER_VACATION_DEFINITION_ID. For
     * example, an instance whose old definition 7 was skipped for a null vacation kind finds no
     * entry for 7 and is stored unlinked.
     */
    protected void migrateUserVacationInstanceEntity(UserVacationInstanceEntityV4 oldUserVacationInstanceEntity) {
        Integer userVacationDefinitionId = null;

        if (oldUserVacationInstanceEntity.getUserVacationDefinition() != null) {
            Integer oldUserVacationDefinitionId = oldUserVacationInstanceEntity.getUserVacationDefinition().getID();
            userVacationDefinitionId = userVacationDefinitionsIdMapping.get(oldUserVacationDefinitionId);
        } else {
            log.error("Cannot get definitionId for vacationInstance id: {}", oldUserVacationInstanceEntity.getID());
        }

        UserVacationInstanceEntity userVacationInstanceEntity = activeObjects.create(
                UserVacationInstanceEntity.class,
                new DBParam("PERIOD_START_DATE", oldUserVacationInstanceEntity.getPeriodStartDate()),
                new DBParam("PERIOD_END_DATE", oldUserVacationInstanceEntity.getPeriodEndDate()),
                new DBParam("ENTITLED_DAYS", oldUserVacationInstanceEntity.getEntitledDays()),
                new DBParam("CARRY_OVER_DAYS", oldUserVacationInstanceEntity.getCarryOverDays()),
                new DBParam("CARRY_OVER_MINUTES", oldUserVacationInstanceEntity.getCarryOverMinutes()),
                new DBParam("AVAILABLE_DAYS", oldUserVacationInstanceEntity.getAvailableDays()),
                new DBParam("AVAILABLE_MINUTES", oldUserVacationInstanceEntity.getAvailableMinutes()),
                new DBParam("USED_DAYS", oldUserVacationInstanceEntity.getUsedDays()),
                new DBParam("USED_MINUTES", oldUserVacationInstanceEntity.getUsedMinutes()),
                new DBParam("USER_VACATION_DEFINITION_ID", userVacationDefinitionId)
        );

        // Recorded even for unlinked instances, so documents that point to them can still be
        // relinked.
        userVacationInstancesIdMapping.put(oldUserVacationInstanceEntity.getID(), userVacationInstanceEntity.getID());
    }

    private void migrateVacationDocuments() {
        VacationDocumentEntityV4[] vacationDocuments = activeObjects.find(VacationDocumentEntityV4.class);

        Arrays.stream(vacationDocuments).forEach(this::migrateVacationDocumentEntity);
    }

    /**
     * Like instances, a document is always created. A null or unmapped instance link is stored as
     * a null USER_VACATION_INSTANCE_ID. The end date goes through getProperEndDate, while the
     * other columns are copied unchanged.
     */
    protected void migrateVacationDocumentEntity(VacationDocumentEntityV4 oldVacationDocumentEntity) {
        Integer userVacationInstanceId = null;

        if (oldVacationDocumentEntity.getUserVacationInstance() != null) {
            Integer oldUserVacationInstanceId = oldVacationDocumentEntity.getUserVacationInstance().getID();
            userVacationInstanceId = userVacationInstancesIdMapping.get(oldUserVacationInstanceId);
        } else {
            log.error("Cannot get instanceId for vacationDocument id: {}", oldVacationDocumentEntity.getID());
        }

        activeObjects.create(
                VacationDocumentEntity.class,
                new DBParam("ISSUE_ID", oldVacationDocumentEntity.getIssueId()),
                new DBParam("REPORTER_ID", oldVacationDocumentEntity.getReporterId()),
                new DBParam("SUPERVISOR_ID", oldVacationDocumentEntity.getSupervisorId()),
                new DBParam("PERIOD_TYPE", oldVacationDocumentEntity.getPeriodType()),
                new DBParam("START_DATE", oldVacationDocumentEntity.getStartDate()),
                new DBParam("END_DATE", getProperEndDate(oldVacationDocumentEntity)),
                new DBParam("CALCULATED_DAYS", oldVacationDocumentEntity.getCalculatedDays()),
                new DBParam("CALCULATED_MINUTES", oldVacationDocumentEntity.getCalculatedMinutes()),
                new DBParam("USER_VACATION_INSTANCE_ID", userVacationInstanceId)
        );
    }

    /**
     * Only the first configuration row returned by find is updated, and an empty table leaves
     * nothing to do.
     */
    private void updateConfigurationDefaults() {
        ConfigurationEntity[] configurations = activeObjects.find(ConfigurationEntity.class);
        if (configurations.length == 0) {
            log.info("There's no configuration to update.");
            return;
        }

        ConfigurationEntity config = configurations[0];
        // StringUtils.isEmpty treats both null and empty strings as unset, so only those get the
        // localized default, and values already set are kept.
        if (StringUtils.isEmpty(config.getUserPickerTextOnLeave())) {
            config.setUserPickerTextOnLeave(
                    i18nHelper.getText("vacationmanager.initialsetup.user.picker.text.on.leave"));
        }
        if (StringUtils.isEmpty(config.getUserPickerTextUpLeave())) {
            config.setUserPickerTextUpLeave(
                    i18nHelper.getText("vacationmanager.initialsetup.user.picker.text.upcoming.leave"));
        }

        // Active Objects setters only change the in-memory entity, so save is what writes the new
        // texts to the table.
        config.save();
    }

    /**
     * Non-daily documents keep their end date as stored. For daily ones, an end at midnight on a
     * different day of year than the start is moved back one day to MAX_TIME. Any other daily end
     * keeps its date with the time replaced by MAX_TIME. For example, start day 10 at 09:00 and
     * end day 11 at 00:00 gives day 10 at MAX_TIME. An end of day 12 at 17:00 gives day 12 at
     * MAX_TIME.
     */
    private Date getProperEndDate(VacationDocumentEntityV4 oldDocument) {
        if (!isVacationDocumentNeedFixedOrMigratedEndDate(oldDocument)) {
            return oldDocument.getEndDate();
        }

        LocalDateTime startDateTime = DateConverter.toLocalDateTime(oldDocument.getStartDate());
        LocalDateTime endDateTime = DateConverter.toLocalDateTime(oldDocument.getEndDate());

        if (isEndDateCorruptedDueToMysqlRounding(startDateTime, endDateTime)) {
            Date fixedEndDate = fixedInvalidEndDate(endDateTime);
            log.error("Invalid VacationDocument ({}) end time: {}. Fixing it to: {}",
                    oldDocument, oldDocument.getEndDate(), fixedEndDate);
            return fixedEndDate;
        }

        Date migratedEndDate = migrateToNewMaxTime(endDateTime);
        log.error("Migrating VacationDocument ({}) end time: {} to: {}",
                oldDocument, oldDocument.getEndDate(), migratedEndDate);
        return migratedEndDate;
    }

    private boolean isVacationDocumentNeedFixedOrMigratedEndDate(VacationDocumentEntityV4 oldDocument) {
        // Only the DAILY period type has its end date rewritten.
        return oldDocument.getPeriodType() == PeriodType.DAILY;
    }

    // An end date rounded up to midnight of the next day is treated as corrupted
    private boolean isEndDateCorruptedDueToMysqlRounding(final LocalDateTime startDateTime,
            final LocalDateTime endDateTime) {
        // Only the day of year is compared, not the year. So a start on day 365 with an end at
        // 00:00 on day 1 counts as corrupted, while an end at 00:00 on the start's own day does
        // not.
        return endDateTime.getDayOfYear() != startDateTime.getDayOfYear()
                && endDateTime.toLocalTime().equals(LocalTime.MIN);
    }

    private Date migrateToNewMaxTime(LocalDateTime endDateTime) {
        // Keeps the calendar date of the end and replaces its time of day with
        // TimeService.MAX_TIME.
        return DateConverter.toDate(endDateTime.toLocalDate().atTime(TimeService.MAX_TIME));
    }

    private Date fixedInvalidEndDate(LocalDateTime endDateTime) {
        // Steps back one day before applying MAX_TIME, so an end of day 11 at 00:00 becomes day 10
        // at MAX_TIME.
        return DateConverter.toDate(endDateTime.minusDays(1).toLocalDate().atTime(TimeService.MAX_TIME));
    }
}
