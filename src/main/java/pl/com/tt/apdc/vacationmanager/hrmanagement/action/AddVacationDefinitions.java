/*
 * Adds a definition of one chosen vacation kind to each user in a list, and only users in the HR
 * group may view it. Form values arrive as strings through the setters: the user list is resolved
 * into user objects as soon as it is set, and the *Parsed getters convert the rest on demand,
 * returning null where parsing fails. doDefault prepares the form, filling in the kind's default
 * day limit and warning about users who already have a recurring definition of that kind. When the
 * Add button is pressed, doValidation checks the kind, the dates and the day limit, and doExecute
 * builds and stores one definition per user, then redirects to the definitions list for that kind.
 * The vacationKindModel field keeps the last kind lookup, and the view getters read it.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.rest.validator.DateRestValidator;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationTime;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.DayUtils;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;

@Scanned
public class AddVacationDefinitions extends HrManagementActionSupport {

    /**
     * Submit value that turns on Add validation and saving; it is compared to getAction()
     * case-insensitively and given to the view through getBtnAddVal.
     */
    private final String btnAddVal = "Add";
    private final I18nHelper i18nHelper;
    private final VacationTypeFinder vacationKindFinder;
    private final VacationManagementService vacationManagementService;
    private final UserVacationTimeService userVacationTimeService;
    private final DateRestValidator dateRestValidator;
    private final TimeService timeService;

    /**
     * Raw semicolon-separated user list; setting it also fills usersToEditList through the
     * management service.
     */
    private String usersToEdit;
    private List<ApplicationUser> usersToEditList;
    /**
     * Raw "typeId=value" pairs separated by ";", parsed into daysToAddMap by the setter.
     */
    private String daysToAdd;
    private String issueTypeId;
    private HashMap<Integer, Integer> daysToAddMap;

    /**
     * Assigned by doDefault, doExecute and doValidation from the kind lookup;
     * getPeriodDefinitionValue and getHasHalfDayVacationDocumentPeriodType dereference it, so one
     * of those must have found a kind first.
     */
    private VacationTypeModel vacationKindModel;
    private String vacationKind;
    private String startDate;
    private String validThrough;
    /**
     * Held as text even though its setter takes a Double, so getDayLimitParsed and
     * validateEntitledDaysNumber parse it again each time.
     */
    private String dayLimit;

    @Inject
    public AddVacationDefinitions(@ComponentImport final I18nHelper i18nHelper,
                                  final VacationTypeFinder vacationKindFinder,
                                  final VacationManagementService vacationManagementService,
                                  final UserVacationTimeService userVacationTimeService,
                                  final DateRestValidator dateRestValidator,
                                  final TimeService timeService) {
        this.i18nHelper = i18nHelper;
        this.vacationKindFinder = vacationKindFinder;
        this.vacationManagementService = vacationManagementService;
        this.userVacationTimeService = userVacationTimeService;
        this.dateRestValidator = dateRestValidator;
        this.timeService = timeService;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }

    @Override
    public String doDefault() throws Exception {
        String usersWithVacations = "";
        vacationKindModel = getVacationKindModelParsed();

        // The default is used only when the request gave no limit, so a value already entered on
        // the form is kept.
        if (vacationKindModel != null && dayLimit == null && vacationKindModel.getDefaultDayLimit() != null) {
            dayLimit = vacationKindModel.getDefaultDayLimit().toString();
        }
        for (ApplicationUser user : usersToEditList) {
            // Only recurring kinds are checked, and any existing definition of the kind counts;
            // names pile up as "user1, user2, " with a trailing separator.
            if (vacationKindModel != null && vacationKindModel.getKindType() == VacationKindType.RECURRING && vacationManagementService
                    .getUserVacationDefinitionService().getByUserAndVacationKind(user, vacationKindModel.getId())
                    .size() > 0) {
                usersWithVacations = usersWithVacations.concat(user.getName() + ", ");
            }

        }
        // All matching users go into one error message appended to the translated text, and the
        // form is still rendered.
        if (!usersWithVacations.isEmpty()) {
            getErrorMessages()
                    .add(i18nHelper.getText("vacationmanager.action.error.users.has.vacation") + usersWithVacations);
        }
        // The base doDefault runs for its side effects; its result is discarded and "success" is
        // always returned.
        super.doDefault();
        return "success";
    }

    @Override
    protected String doExecute() throws Exception {
        // Any other action just renders the form again.
        if (getAction() != null && getAction().equalsIgnoreCase(btnAddVal)) {
            vacationKindModel = getVacationKindModelParsed();

            // For non-recurring kinds every listed user gets a new definition, even one who
            // already has a definition of that kind.
            for (ApplicationUser user : usersToEditList) {
                // users that already have a recurring vacation of this kind are skipped
                if (vacationKindModel.getKindType() != VacationKindType.RECURRING || vacationManagementService
                        .getUserVacationDefinitionService().getByUserAndVacationKind(user, vacationKindModel.getId())
                        .isEmpty()) {

                    // The start date is parsed from text into a Date and then converted to
                    // LocalDate for the model.
                    UserVacationDefinitionModel.UserVacationDefinitionModelBuilder builder = UserVacationDefinitionModel.builder()
                            .userId(user.getId()).vacationTypeModel(vacationKindModel)
                            .startDate(DateConverter.toLocalDate(getStartDateParsed()));
                    // The end date is set only for kinds that have one; otherwise the builder
                    // leaves it unset.
                    if (vacationKindModel.isHasEndDate()) {
                        builder.endDate(DateConverter.toLocalDate(getValidThroughParsed()));
                    }
                    // Unboxing the parsed limit relies on doValidation having rejected an
                    // unparsable limit for kinds with a day limit; kinds without a limit store
                    // zero.
                    if (vacationKindModel.isHasDayLimit()) {
                        builder.dayLimit(BigDecimal.valueOf(getDayLimitParsed()));
                    } else {
                        builder.dayLimit(BigDecimal.ZERO);
                    }
                    UserVacationDefinitionModel model = builder.build();

                    vacationManagementService.getUserVacationManager().addVacationDefinitionToUser(model);
                }
            }
            // After adding, the user goes to the definitions list filtered by the kind just used.
            return getRedirect(
                    "VacationManager.ManageVacationDefinitions.jspa?vacationKindId=" + vacationKindModel.getId());
        }
        return "success";
    }

    @Override
    protected void doValidation() {
        if (getAction() != null && getAction().equalsIgnoreCase(btnAddVal)) {
            vacationKindModel = getVacationKindModelParsed();
            // A missing or unknown kind stops validation at once, because every later check reads
            // flags from the kind model.
            if (vacationKind == null || vacationKind.trim().isEmpty()) {
                getErrors().put("vacationKindValidation",
                        i18nHelper.getText("vacationmanager.action.error.vacationkind.not.choosed"));
                return;
            } else if (getVacationKindModelParsed() == null) {
                getErrors().put("vacationKindValidation",
                        i18nHelper.getText("vacationmanager.action.error.vacationkind.invalid"));
                return;
            } else if (getStartDateParsed() == null) {
                getErrors().put("startDateValidation", i18nHelper.getText("vacationmanager.action.error.startdate.invalid"));
            } else {
                dateRestValidator.getDateYearIsValid("startDateValidation", getStartDateParsed())
                        .stream().forEach(error -> {
                    getErrors().put("startDateValidation", error.getMessage());
                });
            }
            // End date checks apply only to kinds with an end date.
            if (getVacationKindModelParsed().isHasEndDate()) {
                if (getValidThroughParsed() == null) {
                    getErrors().put("validThroughValidation",
                            i18nHelper.getText("vacationmanager.action.error.validthrough.invalid"));
                } else {
                    dateRestValidator.getDateYearIsValid("validThroughValidation", getValidThroughParsed())
                            .stream().forEach(error -> {
                        getErrors().put("validThroughValidation", error.getMessage());
                    });
                    if (getStartDateParsed() != null) {
                        // An end date equal to the start date is accepted; only a strictly earlier
                        // one is rejected.
                        if (getValidThroughParsed().before(getStartDateParsed())) {
                            getErrors().put("validThroughValidation",
                                    i18nHelper.getText("vacationmanager.action.error.validthrough.before.start.date"));
                        }
                    }
                }
            }
            // The period-length check needs both flags and two parsed dates in order, so reversed
            // or missing dates are left to the messages above.
            if (getVacationKindModelParsed().isHasEndDate() && getVacationKindModelParsed().isHasDayLimit()) {
                if (getStartDateParsed() != null && getValidThroughParsed() != null) {
                    if (getStartDateParsed().compareTo(getValidThroughParsed()) <= 0) {
                        validateEntitledDaysNumber();
                    }
                }
            }

            // This check runs last and writes to the same dayLimitValidation key, so its message
            // replaces one put by validateEntitledDaysNumber.
            if (getVacationKindModelParsed().isHasDayLimit()) {
                if (getDayLimitParsed() == null) {
                    getErrors().put("dayLimitValidation", i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
                    return;
                } else {
                    validateDayLimit();
                }
            }
        }
    }

    /**
     * Checks in order: negative values, then fractions that are not whole or half days, then half
     * days on kinds whose period type forbids them; 2.5 passes only for DAILY_OR_HALF_DAILY, while
     * 2.3 always fails.
     */
    private void validateDayLimit() {
        double dayLimitParsed = getDayLimitParsed();
        if (dayLimitParsed < 0) {
            getErrors().put("dayLimitValidation", i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
        } else if (containsDecimalPlaceOtherThanHalf(dayLimitParsed)) {
            getErrors().put("dayLimitValidation", i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
        } else if (vacationKindNotAllowHalfDays() && DayUtils.containsHalfDay(dayLimitParsed)) {
            getErrors().put("dayLimitValidation", i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
        }
    }

    /**
     * Counts calendar days inclusively from the raw date strings: the 1st to the 10th of a month
     * gives 10, so a limit of 12 is rejected and 10 passes.
     */
    private boolean validateEntitledDaysNumber() {
        LocalDate firstDate = DateConverter.stringToLocalDate(startDate);
        LocalDate secondDate = DateConverter.stringToLocalDate(validThrough);
        long days = ChronoUnit.DAYS.between(firstDate, secondDate) + 1;
        try {
            // A missing limit is left to the check after this one.
            if (dayLimit != null && Double.valueOf(dayLimit) > days) {
                getErrors()
                        .put("dayLimitValidation", i18nHelper
                                .getText("vacationmanager.action.error.day.limit.greater.than.buisness", days));
                return false;
            }
        } catch (NumberFormatException nfe) {
            getErrors().put("dayLimitValidation",
                    i18nHelper.getText("vacationmanager.action.error.day.invalid.value", dayLimit));
            return false;
        }
        return true;
    }

    /**
     * The remainder of division by 0.5 is zero for whole and half values: 3.5 % 0.5 is 0.0, but
     * 1.25 % 0.5 is 0.25.
     */
    private boolean containsDecimalPlaceOtherThanHalf(double dayLimitParsed) {
        return dayLimitParsed % 0.5 != 0;
    }

    /**
     * True for every period type other than DAILY_OR_HALF_DAILY.
     */
    private boolean vacationKindNotAllowHalfDays() {
        return vacationKindModel.getVacationDocumentPeriodType() != VacationDocumentPeriodType.DAILY_OR_HALF_DAILY;
    }

    public String getUsersToEdit() {
        return usersToEdit;
    }

    public void setUsersToEdit(String usersToEdit) {
        this.usersToEdit = usersToEdit;
        this.usersToEditList = vacationManagementService.getUsersFromSemicolonDividedString(this.usersToEdit);
    }

    public List<ApplicationUser> getUsersToEditList() {
        return usersToEditList;
    }

    public String getDaysToAdd() {
        return daysToAdd;
    }

    /**
     * Each ";"-separated "typeId=value" pair becomes a map entry, and any pair that does not give
     * two integers is skipped silently: "3=5;x=1;4" yields only {3=5}, and a repeated typeId keeps
     * its last value.
     */
    public void setDaysToAdd(String daysToAdd) {
        this.daysToAdd = daysToAdd;
        this.daysToAddMap = new HashMap<>();
        String[] splitData = daysToAdd.split(";");
        for (String data : splitData) {
            try {
                String[] info = data.split("=");
                Integer typeId = Integer.parseInt(info[0]);
                Integer value = Integer.parseInt(info[1]);
                daysToAddMap.put(typeId, value);
            } catch (Exception ex) {
            }
        }
    }

    public Integer getPeriodDefinitionValue() {
        // The period definition may be absent, and then null is returned.
        if (vacationKindModel.getPeriodDefinition() != null) {
            return vacationKindModel.getPeriodDefinition().getValue();
        } else {
            return null;
        }
    }

    public List<VacationTypeModel> getVacationKinds() {
        return vacationKindFinder.getAll();
    }

    /**
     * Asks for the user's vacation time with today's date as both the start and the end of the
     * range.
     */
    public UserVacationTime getAllUserDays(ApplicationUser user, VacationTypeModel vacationTypeModel) {
        LocalDate now = timeService.getLocalDateNow();
        return userVacationTimeService.getUserVacationTime(user, vacationTypeModel, now, now);
    }

    public String getVacationKind() {
        return vacationKind;
    }

    public void setVacationKind(String vacationKind) {
        this.vacationKind = vacationKind;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    /**
     * The view reads the kind's default limit here, not the submitted dayLimit; null when no kind
     * has been loaded.
     */
    public Double getDayLimit() {
        if (vacationKindModel == null) {
            return null;
        }
        return vacationKindModel.getDefaultDayLimit();
    }

    /**
     * Stored via Double.toString, so 2.5 becomes "2.5" for later parsing.
     */
    public void setDayLimit(Double dayLimit) {
        this.dayLimit = dayLimit.toString();
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Null when the kind parameter is absent or not an integer.
     */
    public Integer getVacationKindParsed() {
        Integer id = null;
        try {
            id = Integer.parseInt(vacationKind);
        } catch (Exception ex) {
            return null;
        }
        return id;
    }

    /**
     * Looks the kind up again on every call; validation calls this several times per request.
     */
    public VacationTypeModel getVacationKindModelParsed() {
        Integer id = getVacationKindParsed();
        if (id == null) {
            return null;
        }
        return vacationKindFinder.getById(id);
    }

    /**
     * Null from the converter is treated by doValidation as an invalid date.
     */
    public Date getStartDateParsed() {
        return DateConverter.stringToDate(startDate);
    }

    public Date getValidThroughParsed() {
        return DateConverter.stringToDate(validThrough);
    }

    /**
     * Both a missing value and non-numeric text end up as null, since the catch covers every
     * exception from parseDouble.
     */
    public Double getDayLimitParsed() {
        Double result = null;
        try {
            result = Double.parseDouble(dayLimit);
        } catch (Exception ex) {
            return null;
        }
        return result;
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public void setIssueTypeId(String issueTypeId) {
        this.issueTypeId = issueTypeId;
    }

    public VacationTypeModel getVacationKindModel() {
        return vacationKindModel;
    }

    /**
     * @return value of VacationDocumentPeriodType is DAILY_OR_HALF_DAILY
     */
    public boolean getHasHalfDayVacationDocumentPeriodType() {
        return vacationKindModel.getVacationDocumentPeriodType() == VacationDocumentPeriodType.DAILY_OR_HALF_DAILY;
    }

    public String getBtnAddVal() {
        return btnAddVal;
    }

}
