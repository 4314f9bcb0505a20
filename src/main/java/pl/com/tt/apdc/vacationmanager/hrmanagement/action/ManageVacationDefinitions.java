/*
 * The HR-only action behind the vacation definitions list page. doDetails redirects to the
 * recurring or one-time details page according to the chosen type's kind.
 * doAddUserVacationDefinition builds a definition from the request fields and hands it to
 * UserVacationManager. For rendering, getVacationKindsDataJsonHTML uses Gson to serialise one bean
 * per vacation type. Each bean holds, for every user with the USER role, today's vacation time and
 * whether that user has any definition of the type. Request parameters reach the fields through
 * the setters before an action method runs.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.action;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.UserVacationTimeDataBean;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationTypeDataBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;

@Scanned
public class ManageVacationDefinitions extends HrManagementActionSupport {

    /**
     * Both "kind" and "type" here name VacationTypeModel instances, looked up by their integer id.
     */
    private final VacationTypeFinder vacationKindFinder;
    private final UserVacationTimeService userVacationTimeService;
    private final TeamService teamService;
    private final UserVacationManager userVacationManager;
    private final UserVacationDefinitionService userVacationDefinitionService;
    private final TimeService timeService;
    private final Gson gson;

    private String vacationTypeToAdd;
    private String issueTypeToAdd;
    private Long userIdToAdd;
    private String vacationKindId;
    /**
     * May be null when the field is left empty; it is converted to BigDecimal only when present.
     */
    private Double dayLimit;
    /**
     * Both this and validThrough are expected as yyyy-MM-dd and parsed only in
     * doAddUserVacationDefinition.
     */
    private String startDate;
    private String validThrough;

    @Inject
    public ManageVacationDefinitions(VacationTypeFinder vacationKindFinder,
                                     UserVacationTimeService userVacationTimeService,
                                     TeamService teamService,
                                     UserVacationManager userVacationManager,
                                     UserVacationDefinitionService userVacationDefinitionService,
                                     TimeService timeService,
                                     Gson gson) {
        this.vacationKindFinder = vacationKindFinder;
        this.userVacationTimeService = userVacationTimeService;
        this.teamService = teamService;
        this.userVacationManager = userVacationManager;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.timeService = timeService;
        this.gson = gson;
    }

    @Override
    public boolean hasPermissionsToView() {
        return isLoggedUserInGroup(VmGroup.HR);
    }

    public String doDetails() throws Exception{
        // Integer.valueOf throws NumberFormatException on a non-numeric id. The redirect passes
        // userIdToAdd on as userId, the parameter the details pages read.
        VacationTypeModel providedKind = vacationKindFinder.getById(Integer.valueOf(vacationKindId));
        if(providedKind.getKindType() == VacationKindType.RECURRING) {
            return getRedirect("VacationManager.DetailsRecurringVacation!default.jspa?vacationKindId=" + vacationKindId + "&userId=" + userIdToAdd);
        } else if (providedKind.getKindType() == VacationKindType.ONE_TIME) {
            return getRedirect("VacationManager.DetailsOneTimeVacation!default.jspa?vacationKindId=" + vacationKindId + "&userId=" + userIdToAdd);
        }
        // A type whose kind is neither RECURRING nor ONE_TIME re-renders this page instead of
        // redirecting.
        return "success";
    }

    public String doAddUserVacationDefinition() {
        // Stays null when no type matches vacationKindId.
        UserVacationDefinitionModel userVacationDefinitionModel = null;
        // vacationKindId is a vacation type id, as in doDetails; the loop stops at the type with that
        // id. The end date comes from validThrough. If no type matches, null is passed on.
        for(VacationTypeModel model : getVacationKinds()) {
            // Integer equals compares values, so a parameter such as "07" matches the type with id
            // 7.
            if(model.getId().equals(Integer.valueOf(vacationKindId))) {
                userVacationDefinitionModel = UserVacationDefinitionModel.builder()
                        .userId(userIdToAdd)
                        .dayLimit(dayLimit == null ? null : BigDecimal.valueOf(dayLimit))
                        .startDate(DateConverter.toLocalDate(stringToDate(startDate, "yyyy-MM-dd")))
                        .endDate(DateConverter.toLocalDate(stringToDate(validThrough, "yyyy-MM-dd")))
                        .vacationTypeModel(model)
                        .build();
                break;
            }
        }
        userVacationManager.addVacationDefinitionToUser(userVacationDefinitionModel);
        return "success";
    }

    private Date stringToDate(String dateString, String dateFormat) {
        // A new formatter is made on each call, so no formatter state is shared between calls.
        // SimpleDateFormat is lenient by default, so a month of 13 rolls over into January of the
        // next year instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        try {
            return formatter.parse(dateString);
        } catch (ParseException e) {
            // Only ParseException is caught: the trace is printed and null is returned. A null
            // dateString makes parse throw NullPointerException, which is not caught.
            e.printStackTrace();
        }
        return null;
    }

    public Collection<ApplicationUser> getUsers() {
        return teamService.getAllUsersWithRole(TeamRole.USER);
    }

    public List<VacationTypeModel> getVacationKinds() {
        return vacationKindFinder.getAll();
    }

    public String getVacationKindsDataJsonHTML() {
        return gson.toJson(prepareAllVacationTypeDataBeans());
    }


    /**
     * The cost grows as types times users: with 3 types and 50 users, that is 150 vacation-time
     * computations and 150 definition checks, and getUsers is queried once per type.
     */
    private List<VacationTypeDataBean> prepareAllVacationTypeDataBeans() {
        return vacationKindFinder.getAll()
                .stream()
                .map(this::prepareVacationTypeDataBean)
                .collect(Collectors.toList());
    }

    private VacationTypeDataBean prepareVacationTypeDataBean(VacationTypeModel vacationType){
        VacationTypeDataBean vacationTypeDataBean = new VacationTypeDataBean(vacationType);
        vacationTypeDataBean.addAllUserTimeData(prepareAllUserVacationTimeDataBeans(vacationType));
        return vacationTypeDataBean;
    }

    private List<UserVacationTimeDataBean> prepareAllUserVacationTimeDataBeans(VacationTypeModel vacationType){
        return getUsers()
                .stream()
                .map(user -> prepareUserVacationTimeDataBean(user, vacationType))
                .collect(Collectors.toList());
    }

    private UserVacationTimeDataBean prepareUserVacationTimeDataBean(ApplicationUser user, VacationTypeModel vacationType){
        // Today is both bounds of the range, so the time is computed for that single day.
        LocalDate now = timeService.getLocalDateNow();
        UserVacationTimeDataBean userVacationTimeDataBean = new UserVacationTimeDataBean(
                userVacationTimeService.getUserVacationTime(user, vacationType, now, now));
        // Marks whether the user has any definition of this type, which the vacation time alone
        // does not show.
        userVacationTimeDataBean.setHasDefinition(
                userVacationDefinitionService.hasAnyDefinitionByUserAndVacationKind(user, vacationType.getId()));
        return userVacationTimeDataBean;
    }

    public String getVacationTypeToAdd() {
        return vacationTypeToAdd;
    }

    public void setVacationTypeToAdd(String vacationTypeToAdd) {
        this.vacationTypeToAdd = vacationTypeToAdd;
    }

    public String getIssueTypeToAdd() {
        return issueTypeToAdd;
    }

    public void setIssueTypeToAdd(String issueTypeToAdd) {
        this.issueTypeToAdd = issueTypeToAdd;
    }

    public Long getUserIdToAdd() {
        return userIdToAdd;
    }

    public void setUserIdToAdd(Long userIdToAdd) {
        this.userIdToAdd = userIdToAdd;
    }

    public String getVacationKindId() {
        return vacationKindId;
    }

    public void setVacationKindId(String vacationKindId) {
        this.vacationKindId = vacationKindId;
    }

    public Double getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(Double dayLimit) {
        this.dayLimit = dayLimit;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

}
