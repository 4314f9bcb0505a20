/*
 * Describes the vacation manager's custom fields in a CustomFieldsDefinition and hands it to
 * CustomFieldFacade, which creates them for a project. createCustomFieldConfiguration first calls
 * getFieldDefinition to build the definition from translated names. It then passes that
 * definition, together with the fixed screen element list from getFieldConfiguration, to the
 * facade and returns the facade's result. The VmField and VmOption keys registered here must match
 * the keys ConfigurationBeanGenerator reads back from that result.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.CustomFieldFacade;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.CustomFieldType;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.CustomFieldsDefinition.CustomFieldsDefinitionResult;
import pl.com.tt.apdc.vacationmanager.initialsetup.facade.definition.FieldScreenElement;

/**
 * Service responsible for creation of custom field configuration
 */
@Named
public class CustomFieldService {

    private static final Logger log = LoggerFactory.getLogger(CustomFieldService.class);

    /**
     * Translates the scheme, layout, field and option names, so the created names follow the
     * server's language.
     */
    private final I18nHelper i18nHelper;
    private final CustomFieldFacade customFieldFacade;

    @Inject
    public CustomFieldService(@ComponentImport I18nHelper i18nHelper,
                              CustomFieldFacade customFieldFacade) {
        this.i18nHelper = i18nHelper;
        this.customFieldFacade = customFieldFacade;
    }

    /**
     * Create custom field configuration for the project
     *
     * @param project project
     * @return customFieldsDefinitionResult
     */
    public CustomFieldsDefinitionResult createCustomFieldConfiguration(Project project) {
        // The two log lines bracket the facade call. There is no exception handling, so a failure
        // propagates to the caller and "Done" is not logged.
        log.info("Started creating Custom Field configuration");
        CustomFieldsDefinition customFieldsDefinition = getFieldDefinition(project);
        // The definition must be complete before this call, since the facade builds everything
        // from it in one pass.
        CustomFieldsDefinitionResult result = customFieldFacade.createCustomFieldConfiguration(project, customFieldsDefinition, getFieldConfiguration());
        log.info("Done creating Custom Field configuration");
        return result;
    }

    /**
     * Build custom fields definition for the project
     *
     * @param project project
     * @return customFieldsDefinition
     */
    public CustomFieldsDefinition getFieldDefinition(Project project) {

        // The scheme and layout names take the project key as a parameter, so each project gets
        // distinctly named objects. The descriptions do not take the key.
        String fieldConfigurationSchemeName = i18nHelper.getText("vacationmanager.initialsetup.field.configuration.scheme.name", project.getKey());
        String fieldConfigurationSchemeDescription = i18nHelper.getText("vacationmanager.initialsetup.field.configuration.scheme.description");

        String fieldLayoutName = i18nHelper.getText("vacationmanager.initialsetup.field.layout.name", project.getKey());
        String fieldLayoutDescription = i18nHelper.getText("vacationmanager.initialsetup.field.layout.description");

        // Field names are translated without the project key, so they are the same for every
        // project.
        String cfChartName = i18nHelper.getText("vacationmanager.initialsetup.cf.chart.name");
        String cfPeriodTypeName = i18nHelper.getText("vacationmanager.initialsetup.cf.period.type.name");
        String cfStartDateName = i18nHelper.getText("vacationmanager.initialsetup.cf.start.date.name");
        String cfEndDateName = i18nHelper.getText("vacationmanager.initialsetup.cf.end.date.name");
        String cfStartDateTimeName = i18nHelper.getText("vacationmanager.initialsetup.cf.start.date.time.name");
        String cfEndTimeMinutesName = i18nHelper.getText("vacationmanager.initialsetup.cf.end.time.minutes.name");
        String cfSupervisorName = i18nHelper.getText("vacationmanager.initialsetup.cf.supervisor.name");
        String cfCoveringPersonName = i18nHelper.getText("vacationmanager.initialsetup.cf.coverage.person.name");
        String cfUsedDaysName = i18nHelper.getText("vacationmanager.initialsetup.cf.used.vacation.days.name");
        String cfUsedMinutesName = i18nHelper.getText("vacationmanager.initialsetup.cf.used.vacation.minutes.name");
        String cfHalfDayName = i18nHelper.getText("vacationmanager.initialsetup.cf.half.day.name");
        String cfTeamsName = i18nHelper.getText("vacationmanager.initialsetup.cf.teams");

        // In the chain, each addCustomField or addField call is followed by settings for that
        // entry and ends with add(), which returns to the definition for the next entry. Period
        // type gets three options and half day gets two; their VmOption keys are the ones whose
        // first option id is later read. Supervisor is required while substitute is optional, and
        // used vacation minutes is hidden. The system reporter field is added visible and
        // required.
        return new CustomFieldsDefinition()
                .setCustomFieldLayoutSchemeName(fieldConfigurationSchemeName)
                .setCustomFieldLayoutSchemeDescription(fieldConfigurationSchemeDescription)
                .setCustomFieldLayoutName(fieldLayoutName)
                .setCustomFieldLayoutDescription(fieldLayoutDescription)
                .addCustomField(cfChartName, CustomFieldType.VM_DAYS_CHART, VmField.CHART)
                .add()
                .addCustomField(cfPeriodTypeName, CustomFieldType.RADIO_BUTTONS, VmField.PERIOD_TYPE)
                .addOption(VmOption.PERIOD_TYPE_DAILY, i18nHelper.getText("vacationmanager.initialsetup.cf.option.period.type.daily"))
                .addOption(VmOption.PERIOD_TYPE_HALF_DAILY, i18nHelper.getText("vacationmanager.initialsetup.cf.option.period.type.half.daily"))
                .addOption(VmOption.PERIOD_TYPE_HOURLY, i18nHelper.getText("vacationmanager.initialsetup.cf.option.period.type.hourly"))
                .setRequired(true)
                .add()
                .addCustomField(cfStartDateName, CustomFieldType.DATE_PICKER, VmField.START_DATE)
                .add()
                .addCustomField(cfEndDateName, CustomFieldType.DATE_PICKER, VmField.END_DATE)
                .add()
                .addCustomField(cfStartDateTimeName, CustomFieldType.DATE_TIME_PICKER, VmField.START_DATE_TIME)
                .add()
                .addCustomField(cfEndTimeMinutesName, CustomFieldType.MINUTES_PICKER, VmField.END_TIME_MINUTES)
                .add()
                .addCustomField(cfHalfDayName, CustomFieldType.RADIO_BUTTONS, VmField.HALF_DAY)
                .addOption(VmOption.HALF_DAY_AM, i18nHelper.getText("vacationmanager.initialsetup.cf.option.period.type.half.day.am"))
                .addOption(VmOption.HALF_DAY_PM, i18nHelper.getText("vacationmanager.initialsetup.cf.option.period.type.half.day.pm"))
                .add()
                .addCustomField(cfSupervisorName, CustomFieldType.TEAM_USER_PICKER, VmField.SUPERVISOR)
                .setRequired(true)
                .add()
                .addCustomField(cfCoveringPersonName, CustomFieldType.USER_PICKER, VmField.SUBSTITUTE)
                .setRequired(false)
                .add()
                .addCustomField(cfUsedDaysName, CustomFieldType.FLOAT, VmField.USED_VACATION_DAYS)
                .setHidden(false)
                .add()
                .addCustomField(cfUsedMinutesName, CustomFieldType.FLOAT, VmField.USED_VACATION_MINUTES)
                .setHidden(true)
                .add()
                .addCustomField(cfTeamsName, CustomFieldType.LABELS, VmField.TEAMS)
                .setHidden(false)
                .add()
                .addField("reporter")
                .setHidden(false)
                .setRequired(true)
                .add();
    }

    /**
     * Builds a new list on each call holding a single FieldScreenElement for the system priority
     * field, with its two flags given as true and false. The facade receives this list alongside
     * the definition.
     */
    private List<FieldScreenElement> getFieldConfiguration() {
        List<FieldScreenElement> fieldList = new LinkedList<>();

        fieldList.add(new FieldScreenElement("priority", true, false));

        return fieldList;
    }
}
