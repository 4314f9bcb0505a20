/*
 * Builds two variables for a vacation document: the vacation type's name and an HTML span for the
 * substitute. The span links to the substitute user when one is set, and otherwise shows a
 * translated "not selected" text. Leave in progress and upcoming leave get the same map. The
 * accepts method returns true for any document, while the daily, half-daily and hourly extractors
 * each test the period type.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.impl;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.common.collect.ImmutableMap;
import com.google.common.html.HtmlEscapers;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.uservacation.service.userpickerwarning.VacationDocumentVariablesExtractor;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Named
public class CommonVacationDocumentVariablesExtractor implements VacationDocumentVariablesExtractor {
    private final I18nHelper i18nHelper;

    @Inject
    public CommonVacationDocumentVariablesExtractor(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    @Override
    public Map<String, String> extractForUndergoingLeave(VacationDocumentModel vacationDocument) {
        // The timing of the leave makes no difference here, so both entry points share
        // extractStandard.
        return extractStandard(vacationDocument);
    }

    @Override
    public Map<String, String> extractForUpcomingLeave(VacationDocumentModel vacationDocument) {
        return extractStandard(vacationDocument);
    }

    @Override
    public boolean accepts(VacationDocumentModel vacationDocument) {
        return true;
    }

    /**
     * Guava's ImmutableMap.Builder rejects null keys and values, so a vacation type with a null
     * name would fail when it is put here.
     */
    private Map<String, String> extractStandard(VacationDocumentModel vacationDocument) {
        return new ImmutableMap.Builder<String, String>()
                .put("vacationType", vacationDocument.getVacationType().getName())
                .put("substitute", extractFormattedTextForSubstitute(vacationDocument))
                .build();
    }

    /**
     * The choice depends only on whether the Optional substitute holds a user.
     */
    private String extractFormattedTextForSubstitute(VacationDocumentModel vacationDocument) {
        return vacationDocument.getSubstitute().isPresent() ? extractFormattedTextForExistedSubstitute(vacationDocument)
                : extractFormattedTextForNotExistedSubstitute();
    }

    /**
     * The login name goes into the rel attribute and the display name into the span's text. The
     * user-hover class sits beside the shared vm-user-picker-warning-substitute class.
     */
    private String extractFormattedTextForExistedSubstitute(VacationDocumentModel vacationDocument) {
        ApplicationUser substitute = vacationDocument.getSubstitute().get();
        // user-controlled values are escaped before being embedded in HTML
        return "<span class=\"user-hover vm-user-picker-warning-substitute\" rel=\""
                + HtmlEscapers.htmlEscaper().escape(substitute.getName()) + "\">"
                + HtmlEscapers.htmlEscaper().escape(substitute.getDisplayName()) + "</span>";
    }

    /**
     * Uses the same vm-user-picker-warning-substitute class as the user span, but has no
     * user-hover class and no rel attribute, since there is no user to point to.
     */
    private String extractFormattedTextForNotExistedSubstitute() {
        String substituteNotSelectedText = i18nHelper.getText("vacationmanager.variables.names.user.picker.warning.signature.substitute.not.selected");
        return "<span class=\"vm-user-picker-warning-substitute\">" + substituteNotSelectedText + "</span>";
    }
}
