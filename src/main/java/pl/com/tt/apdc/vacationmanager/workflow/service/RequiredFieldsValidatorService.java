/*
 * Checks that the custom fields needed for a vacation request's period type have values.
 * validateRequiredPeriodFields picks the field list by period type, and validateRequiredFields
 * resolves each field through the current configuration. The first empty field raises an
 * InvalidInputException whose localized message names that field.
 */
package pl.com.tt.apdc.vacationmanager.workflow.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.workflow.InvalidInputException;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueService;

@Named
public class RequiredFieldsValidatorService {
	private final I18nHelper i18nHelper;
	private final ConfigurationService configurationService;
	private final VacationDocumentIssueService vacationDocumentIssueService;

	@Inject
	public RequiredFieldsValidatorService(@ComponentImport I18nHelper i18nHelper,
			ConfigurationService configurationService,
			VacationDocumentIssueService vacationDocumentIssueService) {
		this.i18nHelper = i18nHelper;
		this.configurationService = configurationService;
		this.vacationDocumentIssueService = vacationDocumentIssueService;
	}

	/**
	 * Daily periods need a start and end date, half-daily periods a start date and half-day
	 * choice, and hourly periods a start date-time and end time. A period type outside these three
	 * raises IllegalArgumentException rather than a validation error.
	 */
	public void validateRequiredPeriodFields(Issue issue) throws InvalidInputException {
		switch (vacationDocumentIssueService.getPeriodType(issue)) {
			case DAILY:
				validateRequiredFields(issue, Arrays.asList(VmField.START_DATE, VmField.END_DATE));
				break;
			case HALF_DAILY:
				validateRequiredFields(issue, Arrays.asList(VmField.START_DATE, VmField.HALF_DAY));
				break;
			case HOURLY:
				validateRequiredFields(issue, Arrays.asList(VmField.START_DATE_TIME, VmField.END_TIME_MINUTES));
				break;
			default:
				throw new IllegalArgumentException(
						"Cannot validate required period fields, cannot get selected period type.");
		}
	}

	private void validateRequiredFields(Issue issue, List<VmField> fields)
			throws InvalidInputException {
		// Fields are checked in list order and the check stops at the first null value, so only
		// one missing field is reported per call.
		ConfigurationModel configuration = configurationService.getConfiguration();
		for (VmField field : fields) {
			CustomField customField = configuration.getField(field);
			if (issue.getCustomFieldValue(customField) == null)
				throw new InvalidInputException(i18nHelper.getText(
						"vacationmanager.vacation.validator.field.required",
						customField.getFieldName()));
		}
	}
}
