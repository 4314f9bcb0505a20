/*
 * An HR-only page for one user's recurring vacation definition of a given vacation kind, with save
 * and delete. The user comes from userId and the kind from vacationKindId. doDefault, doValidation
 * and the Save branch of doExecute all call initUserDefinitions first. That call picks the user's
 * last definition for the kind, loads its instances sorted by period start and collects the
 * approved documents in them. It also works out the dates of the next period. Save rewrites only
 * the day limit. Delete removes the definition named by vacationDefinitionId and redirects back to
 * the definitions list, as does any other action value.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.utils.MinutesSelectionUtils;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentFieldFormatter;

@Scanned
public class DetailsRecurringVacation extends HrManagementActionSupport {

    /**
     * These values are matched against getAction() ignoring case, in both doExecute and
     * doValidation; the view reads the save value through getBtnSaveVal.
     */
    private static final String BTN_SAVE_VAL = "Save";
    private static final String BTN_DELETE_VAL = "Delete";

    private final I18nHelper i18nHelper;
    private final MinutesSelectionUtils minutesSelectionUtils;
    private final VacationManagementService vacationManagementService;
    private final VacationDocumentFieldFormatter vacationDocumentFieldFormatter;
    private final UserVacationDefinitionService userVacationDefinitionService;

    private UserVacationInstanceModel instanceModel;
    /**
     * Set only in the recurring branch of initUserDefinitions and sorted by period start, so the
     * last element is the latest period, which setNewInstanceDates relies on.
     */
    private List<UserVacationInstanceModel> instanceModels;
    private UserVacationDefinitionModel definitionModel;
    private List<VacationDocumentApprovedModel> vacationDocumentsForInst;

    /**
     * Request parameter parsed with Integer.valueOf in initUserDefinitions; a non-numeric value
     * throws NumberFormatException. It is also copied unchanged into the redirect URLs.
     */
    private String vacationKindId;
    private String vacationDefinitionId;
    /**
     * Chooses whose definitions are shown; the overridden getUser resolves it on every call.
     */
    private Long userId;
    /**
     * Held as BigDecimal; setDayLimit converts with BigDecimal.valueOf, which goes through the
     * double's decimal string, so 2.5 stays 2.5.
     */
    private BigDecimal dayLimit;
    private Integer instanceId;
    private BigDecimal entitledDays;
    private BigDecimal carryOverDays;
    /**
     * Filled by setNewInstanceDates: the bounds of the period after the latest instance.
     */
    private LocalDate newStartDate;
    private LocalDate newEndDate;

    @Inject
    public DetailsRecurringVacation(@ComponentImport I18nHelper i18nHelper,
                                    MinutesSelectionUtils minutesSelectionUtils,
                                    VacationManagementService vacationManagementService,
                                    VacationDocumentFieldFormatter vacationDocumentFieldFormatter,
                                    UserVacationDefinitionService userVacationDefinitionService) {
        this.i18nHelper = i18nHelper;
        this.minutesSelectionUtils = minutesSelectionUtils;
        this.vacationManagementService = vacationManagementService;
        this.vacationDocumentFieldFormatter = vacationDocumentFieldFormatter;
        this.userVacationDefinitionService = userVacationDefinitionService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }

    @Override
    protected String doExecute() throws Exception {
        // Anything other than Save or Delete falls through to the final redirect with no change.
        if (getAction().equalsIgnoreCase(BTN_SAVE_VAL)) {
            // The action starts with only request parameters, so the definition is reloaded before
            // the ownership and kind checks use it.
            initUserDefinitions();
            if (definitionModel.getVacationTypeModel().getKindType() == VacationKindType.RECURRING &&
                    getUser().getId().equals(definitionModel.getUserId())) {
                // The new model copies id, dates, user and type from the loaded definition and
                // takes dayLimit from the request. The returned model replaces definitionModel, so
                // the page shows the updated limit.
                definitionModel = vacationManagementService.getUserVacationDefinitionService().update(
                        UserVacationDefinitionModel.builder()
                                .id(definitionModel.getId())
                                .startDate(definitionModel.getStartDate())
                                .endDate(definitionModel.getEndDate())
                                .userId(definitionModel.getUserId())
                                .vacationTypeModel(definitionModel.getVacationTypeModel())
                                .dayLimit(dayLimit)
                                .build()
                );
            }
            return super.doExecute();
        } else if (getAction().equalsIgnoreCase(BTN_DELETE_VAL)) {
            // vacationDefinitionId is parsed with Integer.parseInt, so a missing or non-numeric
            // value throws before anything is deleted.
            userVacationDefinitionService.deleteCascadeWithIssues(userVacationDefinitionService.getById(Integer.parseInt(vacationDefinitionId)));
            return getRedirect("VacationManager.ManageVacationDefinitions.jspa?vacationKindId=" + vacationKindId);
        } else {
            return getRedirect("VacationManager.ManageVacationDefinitions.jspa?vacationKindId=" + vacationKindId);
        }
    }

    @Override
    protected void doValidation() {
        // Validation runs only for Save and also loads the page data, so the form has its
        // definition and instances if an error is recorded.
        if (getAction() != null && getAction().equalsIgnoreCase(BTN_SAVE_VAL)) {
            initUserDefinitions();
            // Null or negative limits are rejected and zero passes: -1 records InvalidDayLimit,
            // while 0 and 0.5 pass.
            if (dayLimit == null || dayLimit.compareTo(BigDecimal.ZERO) < 0) {
                getErrors().put("InvalidDayLimit",
                        i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
            }
        }
    }

    @Override
    public String doDefault() throws Exception {
        // Loads the same data as a save, then renders the view without changing anything.
        initUserDefinitions();
        return "success";
    }

    /**
     * Sorts ascending by period start date; a null start date would throw NullPointerException in
     * compareTo.
     */
    private class InstanceModelComparator implements Comparator<UserVacationInstanceModel>{
        @Override
        public int compare(UserVacationInstanceModel o1, UserVacationInstanceModel o2) {
            return o1.getPeriodStartDate().compareTo(o2.getPeriodStartDate());
        }
    }

    private void initUserDefinitions() {
        // The last element of the service's list is taken as the current definition, so the choice
        // depends on that list's order. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        List<UserVacationDefinitionModel> models =
                vacationManagementService.getUserVacationDefinitionService().getByUserAndVacationKind(getUser(), Integer.valueOf(vacationKindId));
        definitionModel = models.get(models.size() - 1);
        // getUser() is the user from userId, so this checks that the definition belongs to the
        // user being viewed and that the type is recurring.
        if (definitionModel.getVacationTypeModel().getKindType() == VacationKindType.RECURRING &&
                getUser().getId().equals(definitionModel.getUserId())) {
            instanceModels = vacationManagementService.getUserVacationInstanceService().getInstances(definitionModel.getId());
            instanceModels.sort(new InstanceModelComparator());
        }
        vacationDocumentsForInst = vacationManagementService.getVacationDocumentsInInstances(instanceModels);
        setNewInstanceDates();
    }

    // The next period begins on the day after the latest instance ends
    private void setNewInstanceDates() {
        PeriodDefinitionModel periodDefinition = definitionModel.getVacationTypeModel().getPeriodDefinition();
        // Adding one day to the latest instance's end gives the first day after it. For example,
        // if that period ends on the last day of a year, the next period is looked up from the
        // first day of the following year.
        LocalDate nextPeriodDate = instanceModels.get(instanceModels.size() - 1).getPeriodEndDate().plusDays(1);
        // The period definition turns that single day into the start and end it assigns to the
        // period containing it.
        newStartDate = periodDefinition.getPeriodStartDate(nextPeriodDate);
        newEndDate = periodDefinition.getPeriodEndDate(nextPeriodDate);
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

    public UserVacationDefinitionModel getDefinitionModel() {
        return definitionModel;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Integer instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * Unboxes the BigDecimal, so this throws NullPointerException if no value was ever set; the
     * same holds for getCarryOverDays and getDayLimit.
     */
    public Double getEntitledDays() {
        return entitledDays.doubleValue();
    }

    /**
     * BigDecimal.valueOf needs a non-null Double; auto-unboxing a null throws
     * NullPointerException. The same holds for the other Double setters.
     */
    public void setEntitledDays(Double entitledDays) {
        this.entitledDays = BigDecimal.valueOf(entitledDays);
    }

    public Double getCarryOverDays() {
        return carryOverDays.doubleValue();
    }

    public void setCarryOverDays(Double carryOverDays) {
        this.carryOverDays = BigDecimal.valueOf(carryOverDays);
    }

    public List<UserVacationInstanceModel> getInstanceModels() {
        return instanceModels;
    }

    public String getVacationDefinitionId() {
        return vacationDefinitionId;
    }

    public void setVacationDefinitionId(String vacationDefinitionId) {
        this.vacationDefinitionId = vacationDefinitionId;
    }

    public Double getDayLimit() {
        return dayLimit.doubleValue();
    }

    public void setDayLimit(Double dayLimit) {
        this.dayLimit = BigDecimal.valueOf(dayLimit);
    }

    public String getBtnSaveVal() {
        return BTN_SAVE_VAL;
    }

    public LocalDate getNewStartDate() {
        return newStartDate;
    }

    public LocalDate getNewEndDate() {
        return newEndDate;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Overrides the base lookup: every getUser() call in this action, including the ownership
     * checks, means the user chosen by userId, not the logged-in one.
     */
    @Override
    public ApplicationUser getUser() {
        return vacationManagementService.getUserManager().getUserById(userId).get();
    }

    public List<VacationDocumentApprovedModel> getVacationDocumentsForInst() {
        return vacationDocumentsForInst;
    }

    public String getReadableStartDate(VacationDocumentApprovedModel vacationDocument){
        return vacationDocumentFieldFormatter.getReadableStartDateTime(vacationDocument);
    }

    public String getReadableEndDate(VacationDocumentApprovedModel vacationDocument){
        return vacationDocumentFieldFormatter.getReadableEndDateTime(vacationDocument);
    }

    public String getReadablePeriod(VacationDocumentApprovedModel vacationDocument){
        return vacationDocumentFieldFormatter.getReadablePeriodTime(vacationDocument);
    }

    public VacationManagementService getVacationManagementService() {
        return vacationManagementService;
    }

    /**
     * True only for the DAILY_OR_HALF_DAILY document period type of the loaded definition's type;
     * the next getter does the same for DAILY_OR_HOURLY.
     */
    public boolean getHasHalfDayVacationDocumentPeriodType() {
        return definitionModel.getVacationTypeModel().getVacationDocumentPeriodType() == VacationDocumentPeriodType.DAILY_OR_HALF_DAILY;
    }

    public boolean getIsDailyOrHourlyVacationDocumentPeriodType() {
        return definitionModel.getVacationTypeModel().getVacationDocumentPeriodType() == VacationDocumentPeriodType.DAILY_OR_HOURLY;
    }

    /**
     * Minute values offered in the view's time selectors, turned into labels one at a time by
     * getTimeLabel.
     */
    public List<Integer> getAvailableMinutesOptions() {
        return minutesSelectionUtils.getMinutesOptionsForFullDayWithStep();
    }

    public String getTimeLabel(int minutes) {
        return minutesSelectionUtils.getTimeLabel(minutes);
    }

}
