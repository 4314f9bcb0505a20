/*
 * Builds the user-picker warning text for an approved vacation document. It chooses the configured
 * template for an ongoing or an upcoming leave and gathers placeholder values from every injected
 * extractor that accepts the document. It then substitutes each ${name} with its value and cuts
 * the result to VacationManager.MAX_STRING_LENGTH characters. Extractors are consulted in list
 * order, and a later extractor overwrites an earlier value for the same name.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.VacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.enums.UserPickerLeaveMessageType;
import pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.VacationDocumentVariablesExtractor;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentTimeService;

@Named
public class UserPickerWarningService {
	private final ConfigurationService configurationService;
	private final VacationDocumentTimeService vacationDocumentTimeService;
	private List<VacationDocumentVariablesExtractor> variablesExtractors;

	@Inject
	public UserPickerWarningService(ConfigurationService configurationService, VacationDocumentTimeService vacationDocumentTimeService, List<VacationDocumentVariablesExtractor> variablesExtractors) {
		this.configurationService = configurationService;
		this.vacationDocumentTimeService = vacationDocumentTimeService;
		this.variablesExtractors = variablesExtractors;
	}

	@HtmlSafe
	public String createMessage(VacationDocumentApprovedModel vacationDocument) {
		ConfigurationModel config = configurationService.getConfiguration();

		Map<String, String> variablesToReplace = new HashMap<>();
		// The message type decides both which template is read and which extractor method supplies
		// the variables, so the template and its variables always belong to the same case.
		UserPickerLeaveMessageType userPickerLeaveMessageType = vacationDocumentTimeService.isVacationUndergoing(vacationDocument)
				? UserPickerLeaveMessageType.ON_LEAVE : UserPickerLeaveMessageType.UPCOMING_LEAVE;
		String message = config.getUserPickerText(userPickerLeaveMessageType);
		variablesToReplace.putAll(userPickerLeaveMessageType == UserPickerLeaveMessageType.ON_LEAVE
				? getVariablesForUndergoingLeave(vacationDocument)
				: getVariablesForUpcomingLeave(vacationDocument));
		message = replaceValuesInMessage(message, variablesToReplace);
		// Truncation happens after substitution, so the length limit applies to the final text
		// including inserted values.
		return StringUtils.left(message, VacationManager.MAX_STRING_LENGTH);
	}

	/**
	 * Extractors whose accepts returns false contribute nothing; if none accept, the template's
	 * placeholders stay as written.
	 */
	private Map<String, String> getVariablesForUndergoingLeave(VacationDocumentModel vacationDocument) {
		Map<String, String> variables = new HashMap<>();
		variablesExtractors.stream().filter(extractor -> extractor.accepts(vacationDocument))
				.forEach(extractor -> variables.putAll(extractor.extractForUndergoingLeave(vacationDocument)));
		return variables;
	}

	private Map<String, String> getVariablesForUpcomingLeave(VacationDocumentModel vacationDocument) {
		Map<String, String> variables = new HashMap<>();
		variablesExtractors.stream().filter(extractor -> extractor.accepts(vacationDocument))
				.forEach(extractor -> variables.putAll(extractor.extractForUpcomingLeave(vacationDocument)));
		return variables;
	}

	/**
	 * Replaces every occurrence of ${key} literally through String.replace, without regular
	 * expressions. Null values become empty strings, and placeholders with no matching key stay in
	 * the text.
	 */
	private String replaceValuesInMessage(String message, Map<String, String> variablesToReplace) {
		for (Map.Entry<String, String> entry : variablesToReplace.entrySet()) {
			message = message.replace("${" + entry.getKey() + "}",
					ObjectUtils.defaultIfNull(entry.getValue(), ""));
		}
		return message;
	}

}
