/*
 * The request supplies vacationKindId and userId, and getUser resolves the user from userId.
 * initUserDefinitions reloads the kind, that user's definitions of it, one instance for each
 * ONE_TIME definition, and the approved documents inside those instances for the view. On Save,
 * doValidation loads the instance named by instanceId into instanceModel and checks entitledDays
 * against the period length and the days already used; doExecute then writes the new entitled days
 * and shifts the available days by the difference. On Delete, the definition that owns the
 * instance is removed, and the user is sent back to this page while definitions remain, or to the
 * kind's definitions list when none are left.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.validator.DaysManagementValidator;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.MinutesSelectionUtils;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentFieldFormatter;

/**
 * HR view of a single user's ONE_TIME definitions of a given kind, with deletion, and validation and saving of
 * entitled days.
 */
@Scanned
public class DetailsOneTimeVacation extends HrManagementActionSupport {

    /**
     * Button values are compared to getAction() case-insensitively to choose the Save or Delete
     * branch.
     */
    private final String btnSaveVal = "Save";
    private final String btnDeleteVal = "Delete";
    private final I18nHelper i18nHelper;
    private final MinutesSelectionUtils minutesSelectionUtils;
    private final VacationTypeFinder vacationKindFinder;
    private final VacationManagementService vacationManagementService;
    private final DaysManagementValidator daysManagementValidator;
    private final VacationDocumentFieldFormatter vacationDocumentFieldFormatter;
    private final UserVacationInstanceService userVacationInstanceService;
    private final UserVacationDefinitionService userVacationDefinitionService;

    /**
     * These lists and the kind are rebuilt by initUserDefinitions each time it runs.
     */
    private VacationTypeModel vacationKindModel;
    /**
     * Set only by doValidation's Save branch; doExecute's Save branch reads it.
     */
    private UserVacationInstanceModel instanceModel;
    private List<UserVacationInstanceModel> instanceModels;
    private List<UserVacationDefinitionModel> definitionModels;
    private List<VacationDocumentApprovedModel> vacationDocumentsForInst;

    private String vacationKindId;
    private Long userId;
    private Integer instanceId;
    /**
     * Whole number of entitled days submitted with Save.
     */
    private Integer entitledDays;
    private LocalDate startDate;
    private LocalDate endDate;

    @Inject
    public DetailsOneTimeVacation(@ComponentImport I18nHelper i18nHelper,
                                  MinutesSelectionUtils minutesSelectionUtils,
                                  VacationTypeFinder vacationKindFinder,
                                  VacationManagementService vacationManagementService,
                                  DaysManagementValidator daysManagementValidator,
                                  VacationDocumentFieldFormatter vacationDocumentFieldFormatter,
                                  UserVacationInstanceService userVacationInstanceService,
                                  UserVacationDefinitionService userVacationDefinitionService) {
        this.i18nHelper = i18nHelper;
        this.minutesSelectionUtils = minutesSelectionUtils;
        this.vacationKindFinder = vacationKindFinder;
        this.daysManagementValidator = daysManagementValidator;
        this.vacationManagementService = vacationManagementService;
        this.vacationDocumentFieldFormatter = vacationDocumentFieldFormatter;
        this.userVacationInstanceService = userVacationInstanceService;
        this.userVacationDefinitionService = userVacationDefinitionService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }

    @Override
    protected String doExecute() throws Exception {
        // Save stores the entitled days of a kind with a day limit, and moves the available days by
        // as much as they change.
        if (getAction() != null && getAction().equalsIgnoreCase(btnSaveVal)
                && instanceModel.getUserVacationDefinitionModel().getVacationTypeModel().isHasDayLimit()) {
            // instanceModel was loaded in doValidation for the same Save request, and its kind
            // decides whether anything is stored.
            BigDecimal entitled = BigDecimal.valueOf(entitledDays);
            // Available days move by new minus old entitled: old entitled 20 with 5 available,
            // saved as 26, gives 5 + (26 - 20) = 11, and saving 18 instead gives 3.
            userVacationInstanceService.update(instanceModel.getPreinitializedBuilder().entitledDays(entitled)
                    .availableDays(instanceModel.getAvailableDays().add(entitled.subtract(instanceModel.getEntitledDays())))
                    .build());
        }
        // Reloads after a Save so the page shows the stored values; it runs for every action.
        initUserDefinitions();
        if (getAction() != null && getAction().equalsIgnoreCase(btnDeleteVal)) {
            // The definition to delete is reached through the instance identified by instanceId.
            UserVacationDefinitionModel model = userVacationInstanceService.getById(instanceId)
                    .getUserVacationDefinitionModel();
            userVacationDefinitionService.deleteCascadeWithIssues(model);
            // Reloads after deletion so the count below reflects only the definitions that are
            // left.
            initUserDefinitions();
            // While the user still has definitions of this kind the details page is shown again;
            // otherwise the list for the kind is shown.
            if (definitionModels.size() > 0) {
                return getRedirect("VacationManager.DetailsOneTimeVacation!default.jspa?vacationKindId=" + vacationKindId + "&userId=" + userId);
            } else {
                return getRedirect(
                        "VacationManager.ManageVacationDefinitions.jspa?vacationKindId=" + vacationKindId);
            }
        } else {
            return "success";
        }
    }

    @Override
    public String doDefault() throws Exception {
        initUserDefinitions();
        return "success";
    }

    @Override
    protected void doValidation() {
        if (getAction() != null && getAction().equalsIgnoreCase(btnSaveVal)) {
            // Loaded here so doExecute can update this instance when validation passes.
            instanceModel = vacationManagementService.getUserVacationInstanceService().getById(instanceId);

            // A null or negative value is an error only for kinds with a day limit; for other
            // kinds it is ignored and the save branch in doExecute is skipped.
            if (entitledDays == null || entitledDays < 0) {
                if (instanceModel.getUserVacationDefinitionModel().getVacationTypeModel().isHasDayLimit()) {
                    getErrorMessages()
                            .add(i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
                }
            } else {
                // The period and used-days checks run only for kinds with an end date.
                if (instanceModel.getUserVacationDefinitionModel().getVacationTypeModel().isHasEndDate()) {
                    validateEntitledDaysNumber(instanceModel, entitledDays);
                }

            }

            // On errors the lists are reloaded so the form can render again with its tables.
            if (!getErrorMessages().isEmpty()) {
                initUserDefinitions();
            }

        }
    }

    /**
     * The used-days check runs only after the period check passes, so at most one of these
     * messages is added.
     */
    private boolean validateEntitledDaysNumber(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) {
        if (!validateEntitledToAllDaysInPeriod(userVacationInstanceModel, entitled)) {
            return false;
        } else if (!daysManagementValidator.validateEntitledToUsed(userVacationInstanceModel, getUser(), entitled)) {
            getErrorMessages()
                    .add(i18nHelper.getText("vacationmanager.action.error.entitled.less.than.used"));
            return false;
        }
        return true;
    }

    private boolean validateEntitledToAllDaysInPeriod(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) {
        // Inclusive day count: a period from the 1st to the 31st of a month gives 31, so 31
        // entitled days pass and 32 fail.
        long days = ChronoUnit.DAYS.between(userVacationInstanceModel.getPeriodStartDate(), userVacationInstanceModel.getPeriodEndDate()) + 1;
        if (entitled > days) {
            getErrorMessages()
                    .add(i18nHelper.getText("vacationmanager.action.error.entitled.greater.than.buisness", days));
            return false;
        }
        return true;
    }

    private void initUserDefinitions() {
        // vacationKindId must hold an integer, because Integer.valueOf parses it directly.
        vacationKindModel = vacationKindFinder.getById(Integer.valueOf(vacationKindId));
        instanceModels = new LinkedList<>();
        definitionModels = vacationManagementService
                .getUserVacationDefinitionService().getByUserAndVacationKind(getUser(),
                        Integer.valueOf(vacationKindId));
        for (UserVacationDefinitionModel definitionModel : definitionModels) {
            // Keeps only ONE_TIME definitions whose owner matches the user, and adds an instance
            // only when a definition has exactly one.
            if (definitionModel.getVacationTypeModel().getKindType() == VacationKindType.ONE_TIME && getUser()
                    .getId().equals(definitionModel.getUserId())) {
                List<UserVacationInstanceModel> instances = vacationManagementService
                        .getUserVacationInstanceService().getInstances(definitionModel.getId());
                if (instances.size() == 1) {
                    instanceModels.add(instances.get(0));
                }
            }
        }
        // Collects the approved documents that fall in the kept instances, for the view's tables.
        vacationDocumentsForInst = vacationManagementService.getVacationDocumentsInInstances(instanceModels);
    }

    public String getVacationKindId() {
        return vacationKindId;
    }

    public void setVacationKindId(String vacationKindId) {
        this.vacationKindId = vacationKindId;
    }

    public UserVacationInstanceModel getInstanceModel() {
        return instanceModel;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Integer instanceId) {
        this.instanceId = instanceId;
    }

    public Integer getEntitledDays() {
        return entitledDays;
    }

    public void setEntitledDays(Integer entitledDays) {
        this.entitledDays = entitledDays;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public String getBtnSaveVal() {
        return btnSaveVal;
    }

    public List<UserVacationInstanceModel> getInstanceModels() {
        return instanceModels;
    }

    public VacationTypeModel getVacationKindModel() {
        return vacationKindModel;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public ApplicationUser getUser() {
        // The user manager returns an Optional here and get() is called on it, so userId must name
        // an existing user.
        return vacationManagementService.getUserManager().getUserById(userId).get();
    }

    public List<VacationDocumentApprovedModel> getVacationDocumentsForInst() {
        return vacationDocumentsForInst;
    }

    public String getReadableStartDate(VacationDocumentApprovedModel vacationDocument) {
        return vacationDocumentFieldFormatter.getReadableStartDateTime(vacationDocument);
    }

    public String getReadableEndDate(VacationDocumentApprovedModel vacationDocument) {
        return vacationDocumentFieldFormatter.getReadableEndDateTime(vacationDocument);
    }

    public String getReadablePeriod(VacationDocumentApprovedModel vacationDocument) {
        return vacationDocumentFieldFormatter.getReadablePeriodTime(vacationDocument);
    }

    public VacationManagementService getVacationManagementService() {
        return vacationManagementService;
    }

    /**
     * @return value of VacationDocumentPeriodType is DAILY_OR_HALF_DAILY
     */
    public boolean getHasHalfDayVacationDocumentPeriodType() {
        return vacationKindModel.getVacationDocumentPeriodType() == VacationDocumentPeriodType.DAILY_OR_HALF_DAILY;
    }

    /**
     * @return value of VacationDocumentPeriodType is DAILY_OR_HOURLY
     */
    public boolean getIsDailyOrHourlyVacationDocumentPeriodType() {
        return vacationKindModel.getVacationDocumentPeriodType() == VacationDocumentPeriodType.DAILY_OR_HOURLY;
    }

    /**
     * Minute choices and their labels both come from the shared selection utility.
     */
    public List<Integer> getAvailableMinutesOptions() {
        return minutesSelectionUtils.getMinutesOptionsForFullDayWithStep();
    }

    public String getTimeLabel(int minutes) {
        return minutesSelectionUtils.getTimeLabel(minutes);
    }
}
