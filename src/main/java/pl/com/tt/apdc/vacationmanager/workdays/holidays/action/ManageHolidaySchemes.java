/*
 * Drives the holiday scheme list page for HR and supervisors. It lists all schemes with their user
 * counts and handles three actions: adding, copying and deleting a scheme. validate checks the
 * inputs of the requested action and records errors, and doExecute performs it. Add and copy
 * redirect to the edit page of the resulting scheme, while delete re-renders the list. The
 * Optional lookups in doExecute call get() directly, so they rely on validate having found the
 * scheme. The default scheme comes from the configuration service and cannot be deleted.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.action;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

import webwork.action.ResultException;

@Scanned
public class ManageHolidaySchemes extends ActionSupport {

    /**
     * Action parameter values matched in doExecute and validate. Each action reads only its own
     * request fields below.
     */
    public static final String ACTION_ADD = "add";
    public static final String ACTION_COPY = "copy";
    public static final String ACTION_DELETE = "delete";

    private final I18nHelper i18nHelper;
    private final HolidaySchemeManagerService holidaySchemeManagerService;
    private final ConfigurationService configurationService;
    private final VacmanUserService vacmanUserService;
    private final HolidaySchemeService holidaySchemeService;
    private final TeamService teamService;
    private final Gson gson;

    /**
     * Request inputs set through the public setters; each stays null when the request does not
     * carry it.
     */
    private String newHolidaySchemeName;
    private String copyHolidaySchemeDestName;
    private Integer copyHolidaySchemeSourceId;
    private Integer deleteHolidaySchemeId;


    @Inject
    public ManageHolidaySchemes(@ComponentImport I18nHelper i18nHelper,
                                HolidaySchemeManagerService holidaySchemeManagerService,
                                ConfigurationService configurationService,
                                VacmanUserService vacmanUserService,
                                HolidaySchemeService holidaySchemeService,
                                TeamService teamService,
                                Gson gson) {
        this.i18nHelper = i18nHelper;
        this.holidaySchemeManagerService = holidaySchemeManagerService;
        this.configurationService = configurationService;
        this.vacmanUserService = vacmanUserService;
        this.holidaySchemeService = holidaySchemeService;
        this.teamService = teamService;
        this.gson = gson;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Membership in either group is enough, whereas EditHolidayScheme admits HR only.
        return isLoggedUserInGroup(VmGroup.HR)
                || isLoggedUserInGroup(VmGroup.SUPERVISORS);
    }

    @Override
    public String doExecute() throws Exception {
        if (getAction() != null) {
            switch (getAction()) {
                case ACTION_ADD:
                    // The new scheme's id is known only after create returns; it is appended to
                    // the redirect so the edit page opens that scheme.
                    HolidaySchemeModel newHolidayScheme = holidaySchemeManagerService.create(
                            HolidaySchemeModel.builder()
                                    .name(newHolidaySchemeName)
                                    .build());
                    return getRedirect("VacationManager.EditHolidayScheme.jspa?schemeId=" + newHolidayScheme.getId());
                case ACTION_COPY:
                    // get() throws if the source id is unknown, a case validate reports first. The
                    // copy takes the destination name, and the redirect opens it for editing.
                    HolidaySchemeModel copiedHolidayScheme = holidaySchemeManagerService.duplicate(holidaySchemeService.getById(copyHolidaySchemeSourceId).get(),
                            copyHolidaySchemeDestName);
                    return getRedirect("VacationManager.EditHolidayScheme.jspa?schemeId=" + copiedHolidayScheme.getId());
                case ACTION_DELETE:
                    holidaySchemeManagerService.delete(holidaySchemeService.getById(deleteHolidaySchemeId).get());
                    // Unlike add and copy, delete stays on this page and renders the updated list.
                    return super.doExecute();
            }
        }            
        return super.doExecute();
    }

    @Override
    protected void validate() throws ResultException {
        if (getAction() != null) {
            switch (getAction()) {
                case ACTION_ADD:
                    // Rejects a null or whitespace-only name. The duplicate check uses the
                    // untrimmed name and is skipped for null. Both checks write under the same
                    // "error" key.
                    if (newHolidaySchemeName == null || newHolidaySchemeName.trim().length() <= 0) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.add.new.error.empty"));
                    }
                    if (newHolidaySchemeName != null && holidaySchemeService.isAlreadyExistsWithName(newHolidaySchemeName)) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.add.new.error.name.already.exists", newHolidaySchemeName));
                    }
                    break;
                case ACTION_COPY:
                    // The three copy checks are independent, so a missing source, a blank name and
                    // a taken name are each evaluated, and each writes under "error".
                    if (!holidaySchemeService.getById(copyHolidaySchemeSourceId).isPresent()) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.calendars.copy.error.no.source", copyHolidaySchemeSourceId));
                    }
                    if (copyHolidaySchemeDestName == null || copyHolidaySchemeDestName.trim().length() <= 0) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.copy.error.empty"));
                    }
                    if (copyHolidaySchemeDestName != null && holidaySchemeService.isAlreadyExistsWithName(copyHolidaySchemeDestName)) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.add.new.error.name.already.exists", copyHolidaySchemeDestName));
                    }
                    break;
                case ACTION_DELETE:
                    // The else branch runs only when the scheme exists, so its get() is reached
                    // only then. Objects.equals compares the ids without throwing if either is
                    // null, and a match with the configured default blocks the delete.
                    if (!holidaySchemeService.getById(deleteHolidaySchemeId).isPresent()) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.delete.error.no.calendar", deleteHolidaySchemeId));
                    } else if (Objects.equals(holidaySchemeService.getById(deleteHolidaySchemeId).get().getId(), configurationService.getConfiguration().getDefaultHolidaySchemeId())) {
                        getErrors().put("error", i18nHelper.getText("vacationmanager.action.manage.holiday.schemes.delete.error.cannot.delete.default.calendar"));

                    }
                    break;

            }
        }
        super.validate();
    }

    /**
     * Read from the configuration on each call, so a changed default shows on the next render.
     */
    public HolidaySchemeModel getDefaultHolidayScheme() {
        return configurationService.getConfiguration().getDefaultHolidayScheme();
    }

    public List<HolidaySchemeModel> getAllHolidaySchemes() {
        return holidaySchemeService.getAll();
    }

    /**
     * Counts users assigned to the scheme who also hold the USER team role; assigned users without
     * that role are left out. The long count is narrowed to int.
     */
    public Integer getHolidaySchemeUsersCount(HolidaySchemeModel holidayScheme) {
        return (int) vacmanUserService.getByHolidayScheme(holidayScheme).stream()
                .filter(vacmanUser -> teamService.isUserHasTeamRole(vacmanUser.getUser(), TeamRole.USER))
                .count();
    }

    public String getNewHolidaySchemeName() {
        return newHolidaySchemeName;
    }

    public void setNewHolidaySchemeName(String newHolidaySchemeName) {
        this.newHolidaySchemeName = newHolidaySchemeName;
    }

    public String getCopyHolidaySchemeDestName() {
        return copyHolidaySchemeDestName;
    }

    public Integer getCopyHolidaySchemeSourceId() {
        return copyHolidaySchemeSourceId;
    }

    public void setCopyHolidaySchemeDestName(String copyHolidaySchemeDestName) {
        this.copyHolidaySchemeDestName = copyHolidaySchemeDestName;
    }

    public void setCopyHolidaySchemeSourceId(Integer copyHolidaySchemeSourceId) {
        this.copyHolidaySchemeSourceId = copyHolidaySchemeSourceId;
    }

    public Integer getDeleteHolidaySchemeId() {
        return deleteHolidaySchemeId;
    }

    public void setDeleteHolidaySchemeId(Integer deleteHolidaySchemeId) {
        this.deleteHolidaySchemeId = deleteHolidaySchemeId;
    }
    
    public String getAllHolidaySchemesJsonHTML(){
        // Wraps each scheme in a HolidaySchemeBean and serialises the list to a JSON array string
        // with Gson, in the order getAll returns.
        return gson.toJson(holidaySchemeService.getAll().stream()
            .map(scheme -> new HolidaySchemeBean(scheme)).collect(Collectors.toList()));
    }
}
