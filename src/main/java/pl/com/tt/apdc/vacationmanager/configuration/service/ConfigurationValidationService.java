/*
 * Checks the stored configuration against the current Jira instance and turns each problem into a
 * localized message. Each public method covers one area: project and text settings, vacation type
 * issue types, configurable fields, or configurable groups. Each returns its own list, which is
 * empty when nothing is wrong, so callers can show the lists apart or join them. The checks only
 * read data, through ConfigurationService and VacationTypeFinder.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Named
public class ConfigurationValidationService {

    private final I18nHelper i18nHelper;
    private final IssueTypeManager issueTypeManager;
    private final ConfigurationService configurationService;
    private final VacationTypeFinder vacationKindFinder;

    @Inject
    public ConfigurationValidationService(
            @ComponentImport I18nHelper i18nHelper,
            @ComponentImport IssueTypeManager issueTypeManager,
            ConfigurationService configurationService,
            VacationTypeFinder vacationKindFinder) {
        this.i18nHelper = i18nHelper;
        this.issueTypeManager = issueTypeManager;
        this.configurationService = configurationService;
        this.vacationKindFinder = vacationKindFinder;
    }

    /**
     * The configuration is read once here and reused for every check in this method.
     */
    public Collection<String> getProjectConfigurationErrors() {
        ConfigurationModel config = configurationService.getConfiguration();

        Collection<String> errors = new LinkedList<>();

        // A null project means the stored project id no longer resolves; the id goes into the
        // message so the user sees which one.
        if (config.getProject() == null) {
            errors.add(i18nHelper.getText(
                    "vacationmanager.action.error.project.not.exists", config.getProjectId())
            );
        }

        // Summary texts are required only while automatic summaries are on. Then every PeriodType
        // whose text is null, empty or whitespace adds one message naming that type, so two blank
        // types give two messages.
        if (config.getAutomaticSummary()) {
            Arrays.stream(PeriodType.values())
                    .filter(periodType -> StringUtils.isBlank(config.getAutomaticSummaryText(periodType)))
                    .map(periodType -> i18nHelper.getText(
                            "vacationmanager.action.error.automatic.summary.is.empty", periodType))
                    .forEach(errors::add);
        }

        // The same rule applies per UserPickerLeaveMessageType, and only while the user picker
        // warning is shown.
        if (config.getShowUserPickerWarning()) {
            Arrays.stream(UserPickerLeaveMessageType.values())
                    .filter(warningType -> StringUtils.isBlank(config.getUserPickerText(warningType)))
                    .map(warningType -> i18nHelper.getText(
                            "vacationmanager.action.error.user.picker.warning.text.is.empty", warningType))
                    .forEach(errors::add);
        }

        return errors;
    }

    public Collection<String> getIssueTypesConfigurationErrors() {
        Collection<String> errors = new LinkedList<>();

        // A vacation type is reported when its issue type id finds no issue type; the message
        // carries the type's name and the missing id.
        for (VacationTypeModel vacationKind : vacationKindFinder.getAll()) {
            if (issueTypeManager.getIssueType(vacationKind.getIssueTypeId()) == null) {
                errors.add(i18nHelper.getText(
                        "vacationmanager.action.error.issue.type.not.exists", vacationKind.getName(), vacationKind.getIssueTypeId())
                );
            }
        }

        return errors;
    }

    public Collection<String> getFieldsConfigurationErrors() {
        Collection<String> errors = new LinkedList<>();

        for (VmField field : VmField.values()) {
            // Only configurable fields are checked, and a field counts as missing when the model
            // cannot resolve it; getConfiguration is called afresh for each check and each lookup.
            if (field.isConfigurable() && configurationService.getConfiguration().getField(field) == null) {
                String fieldName = i18nHelper.getText(field.getI18nKey());
                Long customFieldLongId = configurationService.getConfiguration().getFieldId(field);
                // A field with no stored id is reported with the literal text null in place of a
                // number.
                String customFieldId = customFieldLongId == null ? "null" : customFieldLongId.toString();
                errors.add(i18nHelper.getText("vacationmanager.action.error.cf.not.exists", fieldName, customFieldId));
            }
        }

        return errors;
    }

    public Collection<String> getGroupsConfigurationErrors() {
        Collection<String> errors = new LinkedList<>();

        // Mirrors the field check: each configurable group the model cannot resolve is reported
        // with its localized type and stored group name.
        for (VmGroup group : VmGroup.values()) {
            if (group.isConfigurable() && configurationService.getConfiguration().getGroup(group) == null) {
                String groupType = i18nHelper.getText(group.getI18nKey());
                String groupName = configurationService.getConfiguration().getGroupName(group);
                errors.add(i18nHelper.getText("vacationmanager.action.group.not.exists", groupType, groupName));
            }
        }

        return errors;
    }
}
