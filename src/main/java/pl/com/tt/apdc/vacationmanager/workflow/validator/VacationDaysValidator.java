/*
 * Workflow validator that checks the vacation period requested on an issue through
 * UserVacationDaysValidation. It runs a license check and resolves the vacation type from the
 * issue type. It then checks that the period fields are filled and builds a draft
 * VacationDocumentModel to get the selected period. Finally it hands the reporter, type, issue and
 * period to the period validation, whose non-null result becomes the error shown to the user.
 */
package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.service.validation.UserVacationDaysValidation;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.workflow.service.RequiredFieldsValidatorService;

@Named
public class VacationDaysValidator implements Validator {

    private final UserVacationDaysValidation userVacationDaysValidation;
    private final VacationTypeFinder vacationKindFinder;
    private final LicenseService licenseService;
    private final VacationDocumentFactory vacationDocumentFactory;
    private final RequiredFieldsValidatorService requiredFieldsValidatorService;


    @Inject
    public VacationDaysValidator(UserVacationDaysValidation userVacationDaysValidation,
                                 VacationTypeFinder vacationKindFinder,
                                 LicenseService licenseService,
                                 VacationDocumentFactory vacationDocumentFactory,
                                 RequiredFieldsValidatorService requiredFieldsValidatorService) {
        this.userVacationDaysValidation = userVacationDaysValidation;
        this.vacationKindFinder = vacationKindFinder;
        this.licenseService = licenseService;
        this.vacationDocumentFactory = vacationDocumentFactory;
        this.requiredFieldsValidatorService = requiredFieldsValidatorService;
    }

    @Override
    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        if (!licenseService.isLicenseValid()) {
            throw new InvalidInputException("Vacation Manager plugin license is invalid");
        }
        Issue issue = (Issue) transientVars.get("issue");
        // The vacation type is found by issue type id. A missing mapping is raised as
        // WorkflowException rather than as InvalidInputException, which the other failures here
        // use.
        VacationTypeModel vacationKind = vacationKindFinder.getByIssueTypeId(issue.getIssueTypeId());
        if (vacationKind == null) {
            throw new WorkflowException("Cannot find Vacation Kind for selected document.");
        }
        // Required period fields are checked before the draft is built, so the draft and the
        // period validation only see issues that passed this check.
        requiredFieldsValidatorService.validateRequiredPeriodFields(issue);
        // The draft is used only for its selected period.
        VacationDocumentModel vacationDocument = vacationDocumentFactory.getDraftInstance(issue);

        ApplicationUser user = issue.getReporter();
        String validationResult = userVacationDaysValidation.validateVacationPeriod(
                user, vacationKind, issue, vacationDocument.getSelectedPeriod());

        // A null result means the period passed. Any other value becomes the InvalidInputException
        // message unchanged.
        if (validationResult != null) {
            throw new InvalidInputException(validationResult);
        }
    }
}
