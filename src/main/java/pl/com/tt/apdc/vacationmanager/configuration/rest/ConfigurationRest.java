package pl.com.tt.apdc.vacationmanager.configuration.rest;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.common.collect.ImmutableMap;
import com.sun.jersey.spi.container.ResourceFilters;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmConfigurationError;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.AdvancedConfigurationResponseBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.AdvancedConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.FieldsConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.FieldsConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.GeneralConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.GroupsConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.GroupsConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.configuration.rest.enums.ConfigurationRestError;
import pl.com.tt.apdc.vacationmanager.configuration.rest.validator.ConfigurationRestValidator;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationRemoverService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationValidationService;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.LicenseRestValidation;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.annotation.PermissionRestValidationAdmin;
import pl.com.tt.apdc.vacationmanager.customfield.service.CustomFieldMigrationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.PermissionService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.SecurityService;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;
import pl.com.tt.apdc.vacationmanager.uservacation.service.RecurringVacationTypeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

/**
 * Plugin configuration REST service.
 */
@Path("/configuration")
public class ConfigurationRest {

    /**
     * Plugin configuration service.
     */
    private final ConfigurationService configurationService;

    /**
     * Configuration manager service.
     */
    private final ConfigurationManagerService configurationManagerService;

    /**
     * Configuration remover service.
     */
    private final ConfigurationRemoverService configurationRemoverService;

    /**
     * Rest validator.
     */
    private final ConfigurationRestValidator configurationRestValidator;

    /**
     * Validator service for configuration.
     */
    private final ConfigurationValidationService configurationValidationService;

    /**
     * Custom field manager service.
     */
    private final CustomFieldManager customFieldManager;

    /**
     * Group manager service.
     */
    private final GroupManager groupManager;

    /**
     * Internationalization helper service.
     */
    private final I18nHelper i18nHelper;

    /**
     * Permission Service.
     */
    private final PermissionService permissionService;

    /**
     * Security service.
     */
    private final SecurityService securityService;

    /**
     * Recurring vacation type service.
     */
    private final RecurringVacationTypeService recurringVacationTypeService;

    /**
     * Vacation manager job.
     */
    private final UserVacationJob userVacationJob;

    /**
     * Custom field migration service.
     */
    private final CustomFieldMigrationService customFieldMigrationService;

    /**
     * Rest constructor for dependency injection.
     *
     * @param configurationService       Plugin configuration service
     * @param configurationManagerService Configuration manager service
     * @param configurationRemoverService Configuration remover service
     * @param configurationRestValidator Plugin configuration rest validator
     * @param configurationValidationService Plugin configuration validation service
     * @param customFieldManager         JIRA custom field manager service
     * @param groupManager               JIRA group manager service
     * @param i18nHelper                 JIRA internationalization helper service
     * @param permissionService          Permission Service
     * @param securityService            Security service
     * @param recurringVacationTypeService  RecurringVacationType service
     * @param userVacationJob            Vacation Manager Job
     * @param customFieldMigrationService Custom Field Migration Service
     */
    @Inject
    public ConfigurationRest(final ConfigurationService configurationService,
                             final ConfigurationManagerService configurationManagerService,
                             final ConfigurationRemoverService configurationRemoverService,
                             final ConfigurationRestValidator configurationRestValidator,
                             final ConfigurationValidationService configurationValidationService,
                             @ComponentImport final CustomFieldManager customFieldManager,
                             @ComponentImport final GroupManager groupManager,
                             @ComponentImport final I18nHelper i18nHelper,
                             final PermissionService permissionService,
                             final SecurityService securityService,
                             final RecurringVacationTypeService recurringVacationTypeService,
                             final UserVacationJob userVacationJob,
                             final CustomFieldMigrationService customFieldMigrationService) {
        this.configurationService = configurationService;
        this.configurationManagerService = configurationManagerService;
        this.configurationRemoverService = configurationRemoverService;
        this.configurationRestValidator = configurationRestValidator;
        this.configurationValidationService = configurationValidationService;
        this.customFieldManager = customFieldManager;
        this.groupManager = groupManager;
        this.i18nHelper = i18nHelper;
        this.permissionService = permissionService;
        this.securityService = securityService;
        this.recurringVacationTypeService = recurringVacationTypeService;
        this.userVacationJob = userVacationJob;
        this.customFieldMigrationService = customFieldMigrationService;
    }

    /**
     * Gets plugin configuration object.
     *
     * @return Status OK and {@link ConfigurationBean}
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters(LicenseRestValidation.class)
    public Response getConfiguration() {
        // Unlike the other endpoints, this one applies only the license filter and no admin
        // permission filter.
        return Response.ok(new ConfigurationBean(configurationService.getConfiguration())).build();
    }

    /**
     * Gets configurable general configuration values.
     *
     * @return Status OK and {@link GeneralConfigurationBean}
     */
    @GET
    @Path("/general")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response getGeneralConfiguration() {
        return Response.ok(new GeneralConfigurationBean(configurationService.getConfiguration())).build();
    }

    /**
     * Sets general configurable values.
     *
     * @param newGeneralConfiguration {@link GeneralConfigurationBean} object of configuration to set
     * @return Status OK and {@link GeneralConfigurationBean}
     */
    @PUT
    @Path("/general")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response setGeneralConfiguration(final GeneralConfigurationBean newGeneralConfiguration) {

        // Validation before creating
        configurationRestValidator.validate(newGeneralConfiguration);

        // Creating updated configuration
        trimFieldsFromGeneralConfiguration(newGeneralConfiguration);
        // Starts from a copy of the stored configuration so that values this endpoint does not set
        // keep their current settings.
        final ConfigurationBean updatedConfig = new ConfigurationBean(configurationService.getConfiguration());
        updatedConfig.setAutomaticSummary(newGeneralConfiguration.getAutomaticSummary());
        updatedConfig.setUserPickerTexts(newGeneralConfiguration.getUserPickerTexts());
        updatedConfig.setAutomaticSummaryTexts(newGeneralConfiguration.getAutomaticSummaryTexts());
        updatedConfig.setJobTime(newGeneralConfiguration.getJobTime());
        updatedConfig.setShowUserPickerWarning(newGeneralConfiguration.getShowUserPickerWarning());
        updatedConfig.setDaysBeforeLeaveWarning(newGeneralConfiguration.getDaysBeforeLeaveWarning());
        updatedConfig.setAllowUsersToViewStatistics(newGeneralConfiguration.getAllowUsersToViewStatistics());
        updatedConfig.setWorklogHoursPerDayType(newGeneralConfiguration.getWorklogHoursPerDayType());
        updatedConfig.setAllowHrChangeStatisticsVisible(newGeneralConfiguration.getAllowHrChangeStatisticsVisible());

        // Editing configuration
        configurationManagerService.put(updatedConfig);
        // Runs after the put because the job time is among the values just changed.
        userVacationJob.reloadJobRunner();

        // The response is read back from the service, so it shows what was stored rather than
        // echoing the request.
        return Response.ok(new GeneralConfigurationBean(configurationService.getConfiguration())).build();
    }

    /**
     * Trims the texts in place in the bean's own maps. Every UserPickerLeaveMessageType and
     * PeriodType constant must have a non-null entry, otherwise get(type).trim() throws a
     * NullPointerException. The bean passed in is the one returned.
     */
    private GeneralConfigurationBean trimFieldsFromGeneralConfiguration(GeneralConfigurationBean configurationBean) {
        final Map<UserPickerLeaveMessageType, String> userPickerTexts = configurationBean.getUserPickerTexts();
        for ( UserPickerLeaveMessageType type : UserPickerLeaveMessageType.values() ) {
            // Replacing the value of an existing key while iterating over the enum values, not
            // over the map, does not disturb the map's iteration.
            userPickerTexts.put(type, userPickerTexts.get(type).trim());
        }
        configurationBean.setUserPickerTexts(userPickerTexts);
        final Map<PeriodType, String> automaticSummaryTexts = configurationBean.getAutomaticSummaryTexts();
        for ( PeriodType type : PeriodType.values() ) {
            automaticSummaryTexts.put(type, automaticSummaryTexts.get(type).trim());
        }
        configurationBean.setAutomaticSummaryTexts(automaticSummaryTexts);
        return configurationBean;
    }

    /**
     * Gets groups configuration.
     *
     * @return Status OK and {@link GroupsConfigurationBean} object
     */
    @GET
    @Path("/groups")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response getGroupsConfiguration() {

        // Creating response
        final GroupsConfigurationBean groups = new GroupsConfigurationBean();

        // Only configurable groups are listed. A configurable group with no resolved Jira group is
        // left out, so the response may lack some keys.
        for (VmGroup group : VmGroup.values()) {
            // Adding group to groups if it is a configurable
            if (group.isConfigurable()) {
                final Group jiraGroup = configurationService.getConfiguration().getGroup(group);
                if (jiraGroup != null) {
                    groups.put(group, jiraGroup);
                }
            }
        }

        return Response.ok(groups).build();
    }

    /**
     * Sets groups configuration.
     *
     * @param updateBean {@link GroupsConfigurationUpdateBean} object of configuration to set
     * @return Status No Content
     */
    @PUT
    @Path("/groups")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response setGroupsConfiguration(final GroupsConfigurationUpdateBean updateBean) {

        // Validation before creating
        configurationRestValidator.validate(updateBean);

        // Validation of found group
        final Group newHrGroup = groupManager.getGroup(updateBean.getHrGroupName());
        // The group is resolved before anything is saved, so an unknown group name leaves the
        // configuration untouched and returns 400.
        if (newHrGroup == null) {
            throw new BadRequestRestException(
                    ConfigurationRestError.GROUP_DOES_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.configuration.error.group.not.exist",
                            updateBean.getHrGroupName()));
        }

        // Creating updated configuration
        final ConfigurationBean updatedConfig = new ConfigurationBean(configurationService.getConfiguration());
        // Only the HR group is taken from the request. The map passed to setGroups holds that
        // single entry.
        final Map<VmGroup, String> newGroups = new HashMap<>();
        newGroups.put(VmGroup.HR, updateBean.getHrGroupName());
        updatedConfig.setGroups(newGroups);

        // Saving configuration
        configurationManagerService.put(updatedConfig);

        // Creating schemes for project using group from this request as HR
        if (updateBean.getCreateSchemes()) {
            // The project is read after the put. The schemes use the Group object resolved above,
            // not a fresh lookup by name.
            final Project project = configurationService.getConfiguration().getProject();
            securityService.createSecurityConfiguration(project, newHrGroup);
            permissionService.createPermissionConfiguration(project, newHrGroup);
        }

        // Returns 204 with no body, unlike the general and advanced setters, which return the
        // stored values.
        return Response.noContent().build();
    }

    /**
     * Gets fields configuration.
     *
     * @return Status OK and {@link FieldsConfigurationBean} object
     */
    @GET
    @Path("/fields")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response getFieldsConfiguration() {

        // Creating response
        final FieldsConfigurationBean fields = new FieldsConfigurationBean();
        // Only configurable fields are listed. A configurable field that does not resolve to a
        // Jira custom field is left out of the response.
        for (VmField field : VmField.values()) {
            // Adding field to fields if it is configurable.
            if (field.isConfigurable()) {
                final CustomField jiraField = configurationService.getConfiguration().getField(field);
                if (jiraField != null) {
                    fields.put(field, jiraField);
                }
            }
        }

        return Response.ok(fields).build();
    }

    /**
     * Sets fields configuration.
     *
     * @param updateBean {@link FieldsConfigurationUpdateBean} object of configuration to set
     * @return Status No Content
     */
    @PUT
    @Path("/fields")
    @Consumes({javax.ws.rs.core.MediaType.APPLICATION_JSON})
    @Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON})
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response setFieldsConfiguration(final FieldsConfigurationUpdateBean updateBean) {

        // Validation before creating
        configurationRestValidator.validate(updateBean);

        // Guava's ImmutableMap builder rejects null values, so a missing id in the request fails
        // here with a NullPointerException and nothing is saved. The keys are all distinct, so
        // build() does not fail on duplicates.
        final ImmutableMap<VmField, Long> newFields = ImmutableMap.<VmField, Long>builder()
                .put(VmField.CHART, updateBean.getChartCustomFieldId())
                .put(VmField.TEAMS, updateBean.getTeamsCustomFieldId())
                .put(VmField.PERIOD_TYPE, updateBean.getPeriodTypeCustomFieldId())
                .put(VmField.START_DATE, updateBean.getStartDateCustomFieldId())
                .put(VmField.END_DATE, updateBean.getEndDateCustomFieldId())
                .put(VmField.START_DATE_TIME, updateBean.getStartDateTimeCustomFieldId())
                .put(VmField.END_TIME_MINUTES, updateBean.getEndTimeMinutesCustomFieldId())
                .put(VmField.SUPERVISOR, updateBean.getSupervisorCustomFieldId())
                .put(VmField.SUBSTITUTE, updateBean.getSubstituteCustomFieldId())
                .put(VmField.USED_VACATION_DAYS, updateBean.getUsedVacationDaysCustomFieldId())
                .put(VmField.USED_VACATION_MINUTES, updateBean.getUsedVacationMinutesCustomFieldId())
                .put(VmField.HALF_DAY, updateBean.getHalfDayCustomFieldId())
                .build();

        // If the field migration is required, do it before creating configuration.
        if (updateBean.getMigrateData()) {
            // Migration has to run before the new configuration is saved. migrateField reads the
            // source field from the current configuration, so saving first would make every source
            // equal its destination and nothing would be migrated.
            migrateCustomFields(newFields);
        }

        // Creating updated configuration
        final ConfigurationBean updatedConfig = new ConfigurationBean(configurationService.getConfiguration());
        updatedConfig.setFields(newFields);

        // Editing configuration
        configurationManagerService.put(updatedConfig);

        return Response.noContent().build();
    }

    /**
     * Gets configurable optional configuration and advanced values.
     *
     * @return Status OK and {@link AdvancedConfigurationResponseBean}
     */
    @GET
    @Path("/advanced")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response getAdvancedConfiguration() {

        return Response.ok(new AdvancedConfigurationResponseBean(configurationService.getConfiguration())).build();
    }

    /**
     * Sets optional configuration and advanced values.
     *
     * @param newAdvancedConfigurationUpdate {@link AdvancedConfigurationUpdateBean} object of configuration to set
     * @return Status OK and {@link AdvancedConfigurationResponseBean}
     */
    @PUT
    @Path("/advanced")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response setAdvancedConfiguration(final AdvancedConfigurationUpdateBean newAdvancedConfigurationUpdate) {

        // Validation before creating
        configurationRestValidator.validate(newAdvancedConfigurationUpdate);

        // Creating updated configuration.
        final ConfigurationBean updatedConfig = new ConfigurationBean(configurationService.getConfiguration());
        updatedConfig.setDocumentStatusesApprovedIds(newAdvancedConfigurationUpdate.getDocumentStatusesApprovedIds());
        updatedConfig.setDocumentStatusesClosedIds(newAdvancedConfigurationUpdate.getDocumentStatusesClosedIds());
        // Only the approved and closed document status ids change. Everything else is copied from
        // the stored configuration.
        configurationManagerService.put(updatedConfig);

        // The response is built from the configuration as stored, not from the update bean.
        return Response.ok(new AdvancedConfigurationResponseBean(configurationService.getConfiguration())).build();
    }

    /**
     * Migrates data from current fields to the fields that have just been set.
     *
     * @param destinations Fields which have just been set as a new configuration, by field type.
     */
    private void migrateCustomFields(final Map<VmField, Long> destinations) {
        // Every destination field must exist before any data is moved; an unknown one aborts the
        // whole request with 400 before anything is migrated or saved.
        for (Map.Entry<VmField, Long> entry : destinations.entrySet()) {
            if (customFieldManager.getCustomFieldObject(entry.getValue()) == null) {
                throw new BadRequestRestException(ConfigurationRestError.MISSING_FIELD.name(),
                        i18nHelper.getText("vacationmanager.rest.configuration.error.missing.field", i18nHelper.getText(entry.getKey().getI18nKey())));
            }
        }
        // Migrating each custom field;
        destinations.forEach(this::migrateField);
    }

    /**
     * Migrates data from the field of the given type to the field with the given id.
     *
     * @param fieldType          field type to migrate.
     * @param destinationFieldId id of the field to migrate to.
     */
    private void migrateField(final VmField fieldType,
                                final Long destinationFieldId) {
        // Get the destination field.
        // It exists: migrateCustomFields checks every destination before migrating any field.
        final CustomField destinationField = customFieldManager.getCustomFieldObject(destinationFieldId);

        // Get the source field.
        final CustomField sourceField = configurationService.getConfiguration().getField(fieldType);
        // Ids are compared with equals because == on two Long objects compares references and is
        // only reliable for small cached values. For example, two Long ids of 10100 can be
        // different objects. A field with no configured source has nothing to move, so it is
        // skipped.
        if (sourceField == null || sourceField.getIdAsLong().equals(destinationField.getIdAsLong())) {
            // No source field or the same field, nothing to migrate.
            return;
        }

        customFieldMigrationService.migrateCustomField(sourceField, destinationField);
    }

    /**
     * Gets all configuration errors.
     *
     * @return Status OK and {@link ErrorContainerBean} object.
     */
    @GET
    @Path("/errors")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response getConfigurationErrors() {
        // Errors are grouped under their category name, so the client can tell project, issue
        // type, group and field problems apart.
        final ErrorContainerBean errors = new ErrorContainerBean();

        configurationValidationService.getProjectConfigurationErrors()
                .forEach(error -> errors.add(VmConfigurationError.PROJECT.toString(), error));
        configurationValidationService.getIssueTypesConfigurationErrors()
                .forEach(error -> errors.add(VmConfigurationError.ISSUE_TYPE.toString(), error));
        configurationValidationService.getGroupsConfigurationErrors()
                .forEach(error -> errors.add(VmConfigurationError.GROUP.toString(), error));
        configurationValidationService.getFieldsConfigurationErrors()
                .forEach(error -> errors.add(VmConfigurationError.FIELD.toString(), error));
        return Response.ok(errors).build();
    }

    /**
     * Remove whole configuration.
     *
     * @return Status OK and {@link ConfigurationBean} object
     */
    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response deleteConfiguration() {

        // Stored configuration is removed first, then the job runner is removed.
        configurationRemoverService.removeAllConfiguration();
        userVacationJob.removeJobRunner();

        // The response shows whatever the service returns once the configuration has been removed.
        return Response.ok(new ConfigurationBean(configurationService.getConfiguration())).build();
    }

    /**
     * Endpoint to update running year definitions for recurring vacation types
     */
    @POST
    @Path("/refresh-recurring-vacation-definitions")
    @Produces(MediaType.APPLICATION_JSON)
    @ResourceFilters({LicenseRestValidation.class, PermissionRestValidationAdmin.class})
    public Response refreshRecurringVacationDefinitions() {

        // After the recurring vacation definitions are updated, the response is the same body as
        // GET /general, produced by calling that method directly.
        recurringVacationTypeService.updateRecurringVacationsOnNewPeriod();
        return getGeneralConfiguration();
    }
}
