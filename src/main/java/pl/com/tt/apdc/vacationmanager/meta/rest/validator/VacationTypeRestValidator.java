/*
 * Provides three independent checks for vacation type REST input, and each throws as soon as its
 * own check fails. validateVacationTypeUpdateBean collects every field problem before throwing
 * BadRequestRestException. validateIssueTypeNameNotExists throws on the first issue type whose
 * name matches, ignoring case. validateVacationTypeExist throws NotFoundRestException when the
 * finder returns null for the id. No state is kept between calls apart from the injected services.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest.validator;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.BadRequestRestException;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.NotFoundRestException;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeUpdateBean;
import pl.com.tt.apdc.vacationmanager.meta.rest.enums.VacationTypeRestError;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;

/**
 * Class exist to validate input bean fields in VacationType context
 */
@Named
public class VacationTypeRestValidator {

    private I18nHelper i18nHelper;
    private final IssueTypeManager issueTypeManager;
    private final VacationTypeFinder vacationKindFinder;

    @Inject
    public VacationTypeRestValidator(@ComponentImport I18nHelper i18nHelper,
                                     @ComponentImport IssueTypeManager issueTypeManager,
                                     VacationTypeFinder vacationKindFinder) {
        this.i18nHelper = i18nHelper;
        this.issueTypeManager = issueTypeManager;
        this.vacationKindFinder = vacationKindFinder;
    }

    /**
     * Validates VacationTypeUpdateBean
     */
    public void validateVacationTypeUpdateBean(VacationTypeUpdateBean bean) throws BadRequestRestException {

        // All field checks write into this one container, so a client sees every problem in a
        // single response rather than one per request.
        ErrorContainerBean errorContainer = new ErrorContainerBean();

        // The period type is required. The three minute counts below are optional: null is
        // skipped, zero is allowed and only negatives are rejected.
        if(bean.getVacationDocumentPeriodType() == null) {
            errorContainer.add(VacationTypeRestError.VACATION_DOCUMENT_PERIOD_TYPE_EMPTY.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.period.type.empty"),
                    "vacationDocumentPeriodType");
        }
        if(bean.getMinutesCountToChangeToFullDays() != null && bean.getMinutesCountToChangeToFullDays() < 0) {
            // All three minute-count checks share the ERROR_UPDATING_VACATION_TYPE code. They are
            // told apart only by their message key and field name.
            errorContainer.add(VacationTypeRestError.ERROR_UPDATING_VACATION_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.minutes.count.to.change.to.full.day"),
                    "minutesCountToChangeToFullDays");
        }
        if(bean.getMinutesCountToChangeToHalfDays() != null && bean.getMinutesCountToChangeToHalfDays() < 0) {
            errorContainer.add(VacationTypeRestError.ERROR_UPDATING_VACATION_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.minutes.count.to.change.to.half.day"),
                    "minutesCountToChangeToHalfDays");
        }
        if(bean.getMinutesCountToGetFromHalfDays() != null && bean.getMinutesCountToGetFromHalfDays() < 0) {
            errorContainer.add(VacationTypeRestError.ERROR_UPDATING_VACATION_TYPE.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.minutes.count.to.get.half.day"),
                    "minutesCountToGetFromHalfDays");
        }

        if (errorContainer.containsErrors()) {
            throw new BadRequestRestException(errorContainer);
        }
    }

    /**
     * Validates if IssueType with Bean's name doesn't exists
     */
    public void validateIssueTypeNameNotExists(VacationTypeBean bean) throws BadRequestRestException {
        // The bean name is trimmed before comparing and before being put into the message, so "
        // Sick leave " matches an existing "sick leave". The bean name must be non-null, or trim
        // throws a NullPointerException.
        Optional<IssueType> existingIssueType = issueTypeManager.getIssueTypes().stream()
                .filter(issueType -> issueType.getName().equalsIgnoreCase(bean.getName().trim()))
                .findFirst();
        if (existingIssueType.isPresent()) {
            throw new BadRequestRestException(VacationTypeRestError.ISSUE_TYPE_NAME_ALREADY_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.issue.type.name.already.exists", bean.getName().trim()),
                    "name");
        }
    }


    /**
     * Validates if VacationType with ID exist
     */
    public void validateVacationTypeExist(Integer vacationKindId) throws NotFoundRestException {
        // Existence is judged solely by getById returning null. The requested id is passed into
        // the not-found message, and this error carries no field name.
        if (vacationKindFinder.getById(vacationKindId) == null) {
            throw new NotFoundRestException(VacationTypeRestError.ID_NOT_EXIST.name(),
                    i18nHelper.getText("vacationmanager.rest.vacationtype.error.vacationkind.not.exist", vacationKindId));
        }
    }
}
