/*
 * Checks configuration update beans received over REST, with one public validate overload per bean
 * type. Each overload gathers every problem into a fresh ErrorContainerBean instead of stopping at
 * the first. If anything was found, it throws BadRequestRestException with the whole set, so a
 * normal return means the bean passed. Error codes are ConfigurationRestError names, and messages
 * are localized through I18nHelper. The general-settings overload merges lists returned by private
 * per-map helpers. The advanced overload resolves workflow status ids through StatusManager.
 */
package pl.com.tt.apdc.vacationmanager.configuration.rest.validator;

import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.model.bean.AdvancedConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.FieldsConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.GeneralConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.GroupsConfigurationUpdateBean;
import pl.com.tt.apdc.vacationmanager.configuration.rest.enums.ConfigurationRestError;
import pl.com.tt.apdc.vacationmanager.core.VacationManager;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

@Named
public class ConfigurationRestValidator {

    /**
     * The i18n key for missing-field messages; every use passes the field name as the single
     * message parameter.
     */
    private static final String MISSING_FIELD_LABEL_KEY = "vacationmanager.rest.configuration.error.missing.field";
    /**
     * The parameter for this message is the rejected status id, not the field name.
     */
    private static final String INVALID_WORKFLOW_STATUS_ID_LABEL_KEY = "vacationmanager.rest.configuration.error.invalid.workflow.status.id";

    private final I18nHelper i18nHelper;
    private final StatusManager statusManager;

    @Inject
    public ConfigurationRestValidator(@ComponentImport I18nHelper i18nHelper, @ComponentImport StatusManager statusManager) {
        this.i18nHelper = i18nHelper;
        this.statusManager = statusManager;
    }

    /**
     * The bean must be non-null because its getters are called directly. Each field is checked
     * independently, so a request missing three fields gets three errors in one exception.
     */
    public void validate(GeneralConfigurationBean generalConfigurationBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        if (generalConfigurationBean.getAutomaticSummary() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "automaticSummary"));
        }

        // A null jobTime gives MISSING_FIELD only, never also INVALID_VALUE. Otherwise it must lie
        // in 0..23 inclusive: 0 and 23 pass, while -1 and 24 are rejected.
        if (generalConfigurationBean.getJobTime() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "jobTime"));
        } else if (generalConfigurationBean.getJobTime() < 0 || generalConfigurationBean.getJobTime() > 23) {
            errors.add(ConfigurationRestError.INVALID_VALUE.name(),
                    i18nHelper.getText("vacationmanager.rest.configuration.error.invalid.value", "jobTime"));
        }

        if (generalConfigurationBean.getShowUserPickerWarning() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "showUserPickerWarning"));
        }

        // Zero is accepted; only negative counts such as -1 give INVALID_VALUE.
        if (generalConfigurationBean.getDaysBeforeLeaveWarning() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "daysBeforeLeaveWarning"));
        } else if (generalConfigurationBean.getDaysBeforeLeaveWarning() < 0) {
            errors.add(ConfigurationRestError.INVALID_VALUE.name(),
                    i18nHelper.getText("vacationmanager.rest.configuration.error.invalid.value", "daysBeforeLeaveWarning"));
        }

        if (generalConfigurationBean.getAllowUsersToViewStatistics() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "allowUsersToViewStatistics"));
        }

        if (generalConfigurationBean.getAllowHrChangeStatisticsVisible() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "allowHrChangeStatisticsVisible"));
        }

        if (generalConfigurationBean.getWorklogHoursPerDayType() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "worklogHoursPerDayType"));
        }

        // Unlike the other missing-field errors here, this one uses a dedicated message key and
        // passes the field name as a separate third argument to add rather than as a message
        // parameter. The per-entry helpers run only in the else branch because they dereference
        // the map.
        if (generalConfigurationBean.getAutomaticSummaryTexts() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText("vacationmanager.rest.configuration.error.automatic.summary.texts.missing"), "automaticSummaryTexts");
        } else {
            // Both helpers always run on a present map, so one map can yield missing and too-long
            // errors for different period types in the same response.
            errors.addAll(validateAutomaticSummaryTexts(generalConfigurationBean));
            errors.addAll(validateAutomaticSummaryTextsLength(generalConfigurationBean));
        }

        // Same pattern as automaticSummaryTexts: a null map ends the check here; otherwise each
        // UserPickerLeaveMessageType entry is checked for presence and length.
        if (generalConfigurationBean.getUserPickerTexts() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText("vacationmanager.rest.configuration.error.user.picker.texts.missing"), "userPickerTexts");
        } else {
            errors.addAll(validateUserPickerTexts(generalConfigurationBean));
            errors.addAll(validateUserPickerTextsLength(generalConfigurationBean));
        }

        // Throwing only after all checks lets the caller receive every error at once.
        if (errors.containsErrors()) {
            throw new BadRequestRestException(errors);
        }
    }

    /**
     * Requires a non-null map. It iterates every PeriodType constant, so each one needs a
     * non-blank text. Keys absent from the map read as null and count as blank, and extra keys are
     * never inspected.
     */
    private List<ErrorInfoBean> validateAutomaticSummaryTexts(GeneralConfigurationBean generalConfigurationBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        Map<PeriodType, String> automaticSummaryTexts = generalConfigurationBean.getAutomaticSummaryTexts();

        for (PeriodType periodType : PeriodType.values()) {
            // A whitespace-only text such as "  " fails the same way as an absent one.
            if (StringUtils.isBlank(automaticSummaryTexts.get(periodType))) {
                errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                        i18nHelper.getText("vacationmanager.rest.configuration.error.automatic.summary.texts.missing.period.type",
                                "automaticSummaryTexts." + periodType.name()));
            }
        }

        return errors.getErrors();
    }

    /**
     * StringUtils.length returns 0 for null, which is why absent entries cannot trip this check. A
     * text of exactly MAX_STRING_LENGTH characters passes; one character more gives INVALID_VALUE.
     */
    private List<ErrorInfoBean> validateAutomaticSummaryTextsLength(GeneralConfigurationBean generalConfigurationBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        Map<PeriodType, String> automaticSummaryTexts = generalConfigurationBean.getAutomaticSummaryTexts();

        for (PeriodType periodType : PeriodType.values()) {
            // missing texts are reported by validateAutomaticSummaryTexts
            if (StringUtils.length(automaticSummaryTexts.get(periodType)) > VacationManager.MAX_STRING_LENGTH) {
                errors.add(ConfigurationRestError.INVALID_VALUE.name(),
                        i18nHelper.getText("vacationmanager.rest.configuration.error.automatic.summary.texts.too.long",
                                "automaticSummaryTexts." + periodType.name()));
            }
        }

        return errors.getErrors();
    }

    /**
     * Mirror of validateAutomaticSummaryTexts for UserPickerLeaveMessageType: every constant must
     * map to a non-blank text.
     */
    private List<ErrorInfoBean> validateUserPickerTexts(GeneralConfigurationBean generalConfigurationBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        Map<UserPickerLeaveMessageType, String> userPickerTexts = generalConfigurationBean.getUserPickerTexts();

        for (UserPickerLeaveMessageType messageType : UserPickerLeaveMessageType.values()) {
            if (StringUtils.isBlank(userPickerTexts.get(messageType))) {
                errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                        i18nHelper.getText("vacationmanager.rest.configuration.error.user.picker.texts.missing.picker.type",
                                "userPickerTexts." + messageType.name()));
            }
        }

        return errors.getErrors();
    }

    /**
     * Uses the same inclusive bound as the summary texts, counting characters via
     * StringUtils.length.
     */
    private List<ErrorInfoBean> validateUserPickerTextsLength(GeneralConfigurationBean generalConfigurationBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        Map<UserPickerLeaveMessageType, String> userPickerTexts = generalConfigurationBean.getUserPickerTexts();

        for (UserPickerLeaveMessageType messageType : UserPickerLeaveMessageType.values()) {
            // missing texts are reported by validateUserPickerTexts
            if (StringUtils.length(userPickerTexts.get(messageType)) > VacationManager.MAX_STRING_LENGTH) {
                errors.add(ConfigurationRestError.INVALID_VALUE.name(),
                        i18nHelper.getText("vacationmanager.rest.configuration.error.user.picker.texts.too.long",
                                "userPickerTexts." + messageType.name()));
            }
        }

        return errors.getErrors();
    }
    
    /**
     * hrGroupName must contain non-whitespace text, while createSchemes only needs to be non-null,
     * so false is accepted. The group name is not looked up here, so any non-blank name passes.
     */
    public void validate(GroupsConfigurationUpdateBean updateBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        if (StringUtils.isBlank(updateBean.getHrGroupName())) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "hrGroupName"));
        }
        
        if (updateBean.getCreateSchemes() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "createSchemes"));
        }

        if (errors.containsErrors()) {
            throw new BadRequestRestException(errors);
        }
    }
    
    /**
     * Only presence is checked: each custom field id must be non-null, but no id is resolved, so
     * an id of a nonexistent field passes. Errors accumulate in the order of the checks below, one
     * per null value.
     */
    public void validate(FieldsConfigurationUpdateBean updateBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        if (updateBean.getChartCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "chartCustomFieldId"));
        }
        if (updateBean.getTeamsCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "teamsCustomFieldId"));
        }
        if (updateBean.getPeriodTypeCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "periodTypeCustomFieldId"));
        }
        if (updateBean.getStartDateCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "startDateCustomFieldId"));
        }
        if (updateBean.getStartDateTimeCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "startDateTimeCustomFieldId"));
        }
        if (updateBean.getEndDateCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "endDateCustomFieldId"));
        }
        if (updateBean.getEndTimeMinutesCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "endTimeMinutesCustomFieldId"));
        }
        if (updateBean.getHalfDayCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "halfDayCustomFieldId"));
        }
        if (updateBean.getSupervisorCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "supervisorCustomFieldId"));
        }
        if (updateBean.getSubstituteCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "substituteCustomFieldId"));
        }
        if (updateBean.getUsedVacationDaysCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "usedVacationDaysCustomFieldId"));
        }
        if (updateBean.getUsedVacationMinutesCustomFieldId() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "usedVacationMinutesCustomFieldId"));
        }
        // migrateData is a required flag checked alongside the ids; null fails, and either boolean
        // value passes.
        if (updateBean.getMigrateData() == null) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "migrateData"));
        }
        
        if (errors.containsErrors()) {
            throw new BadRequestRestException(errors);
        }
    }

    /**
     * Both status id lists must be non-null and non-empty; an empty list is reported as
     * MISSING_FIELD, just like null. Non-empty lists are checked id by id against StatusManager.
     */
    public void validate(AdvancedConfigurationUpdateBean advancedConfigurationBean) {
        ErrorContainerBean errors = new ErrorContainerBean();

        if (advancedConfigurationBean.getDocumentStatusesApprovedIds() == null ||
                advancedConfigurationBean.getDocumentStatusesApprovedIds().isEmpty()) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "documentStatusesApprovedIds"));
        } else {
            errors.addAll(
                    getWorkflowStatusesErrors("documentStatusesApprovedIds", advancedConfigurationBean.getDocumentStatusesApprovedIds())
            );
        }

        if (advancedConfigurationBean.getDocumentStatusesClosedIds() == null ||
                advancedConfigurationBean.getDocumentStatusesClosedIds().isEmpty()) {
            errors.add(ConfigurationRestError.MISSING_FIELD.name(),
                    i18nHelper.getText(MISSING_FIELD_LABEL_KEY, "documentStatusesClosedIds"));
        } else {
            errors.addAll(
                    getWorkflowStatusesErrors("documentStatusesClosedIds", advancedConfigurationBean.getDocumentStatusesClosedIds())
            );
        }

        if (errors.containsErrors()) {
            throw new BadRequestRestException(errors);
        }
    }

    /**
     * Builds one INVALID_WORKFLOW_STATUS_ID error per unknown id, keeping list order, with the id
     * in the message and the field name as the third constructor argument. Duplicates are not
     * collapsed: for ["1", "x", "x"] where only "1" resolves, two errors are returned.
     */
    private List<ErrorInfoBean> getWorkflowStatusesErrors(String fieldName, List<String> statusIds) {
        return statusIds.stream()
                .filter(this::isWorkflowStatusNotExists)
                .map(statusId -> new ErrorInfoBean(
                        ConfigurationRestError.INVALID_WORKFLOW_STATUS_ID.name(),
                        i18nHelper.getText(INVALID_WORKFLOW_STATUS_ID_LABEL_KEY, statusId),
                        fieldName
                ))
                .collect(Collectors.toList());
    }

    /**
     * An id counts as unknown when StatusManager.getStatus returns null for it.
     */
    private boolean isWorkflowStatusNotExists(String statusId) {
        return statusManager.getStatus(statusId) == null;
    }
}
