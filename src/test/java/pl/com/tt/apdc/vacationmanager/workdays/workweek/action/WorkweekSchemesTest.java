/*
 * Tests workweek schemes as the hr user, both through the REST resource and through the add, edit,
 * copy, view and delete actions. One host is started for the whole class, so schemes created by
 * one test stay visible to the others. REST failures are turned into a short "status TYPE" string
 * for comparison. Action checks call validate, then doExecute or execute, and then often render
 * the result view and search its HTML. Minute maps are built Monday to Sunday.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.action;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserWorkdayMinutesBean;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeUpdateBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.rest.WorkweekSchemeRest;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

import webwork.action.ActionContext;
import webwork.action.ResultException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType.SAME_WORK_MINUTES_FOR_ALL_DAYS;
import static pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType.SEPARATE_WORK_MINUTES_FOR_EACH_DAY;

/** Workweek schemes (J17) through the REST methods and the actions' commands, as hr. */
class WorkweekSchemesTest {

    private static TestHost testHost;
    private static JiraHost host;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
        host = testHost.host();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    /**
     * Runs before each test, so every test starts as hr no matter what ran before it.
     */
    @BeforeEach
    void loginHr() {
        host.loginAs("hr");
    }

    @Test
    void restCreatesReadsPatchesQueriesAndDeletesSchemes() {
        WorkweekSchemeRest rest = host.create(WorkweekSchemeRest.class);
        // Minutes follow Monday-to-Sunday order: 480 on Monday and Tuesday, 240 on Wednesday, none
        // on Thursday, 240 on Friday and none at the weekend.
        Response created = rest.createWorkweekScheme(
                scheme("Part time", SEPARATE_WORK_MINUTES_FOR_EACH_DAY, week(480, 480, 240, 0, 240, 0, 0)));
        assertEquals(201, created.getStatus());
        // The id comes from the bean inside the 201 response, and the rest of the test uses it.
        Integer id = ((WorkweekSchemeBean) created.getEntity()).getId();
        assertEquals(week(480, 480, 240, 0, 240, 0, 0),
                ((WorkweekSchemeBean) rest.getWorkweekSchemeInfo(id).getEntity()).getWorkweekMinutes());
        assertEquals("400 NAME_EMPTY", errorOf(() -> rest.createWorkweekScheme(
                scheme("", SEPARATE_WORK_MINUTES_FOR_EACH_DAY, week(480, 480, 480, 480, 480, 0, 0)))));
        assertEquals("404 ID_NOT_EXIST", errorOf(() -> rest.getWorkweekSchemeInfo(99999)));

        // Only the name and Thursday are sent. The result shows Thursday going from 0 to 240 while
        // the other days and the type stay unchanged, so the patch merges into the stored scheme.
        WorkweekSchemeUpdateBean patch = new WorkweekSchemeUpdateBean();
        patch.setName("Part time 60%");
        patch.setWorkweekMinutes(Collections.singletonMap(DayOfWeek.THURSDAY, 240));
        WorkweekSchemeBean patched = (WorkweekSchemeBean) rest.updateWorkweekScheme(id, patch).getEntity();
        assertEquals(Arrays.asList("Part time 60%", SEPARATE_WORK_MINUTES_FOR_EACH_DAY, week(480, 480, 240, 240, 240, 0, 0)),
                Arrays.asList(patched.getName(), patched.getType(), patched.getWorkweekMinutes()));
        @SuppressWarnings("unchecked")
        List<WorkweekSchemeBean> all = (List<WorkweekSchemeBean>) rest.getWorkweekScheme(null, null).getEntity();
        assertTrue(all.stream().anyMatch(scheme -> scheme.getId().equals(id)));

        VacmanUserService users = host.getComponent(VacmanUserService.class);
        ApplicationUser employee = host.getComponent(UserManager.class).getUserByName("employee2");
        // Assigns the new scheme through the user service, so the REST lookup by user name below
        // sees it.
        users.update(VacmanUserModel.builder(users.getByUser(employee)).workweekScheme(schemeService().getById(id).get())
                .build());
        assertEquals(id, ((WorkweekSchemeBean) rest.getWorkweekScheme("employee2", null).getEntity()).getId());
        // With a date as well as a user name, the same endpoint returns that user's minutes for
        // that single day; the date used is a Thursday, so it returns the patched 240.
        UserWorkdayMinutesBean thursday = (UserWorkdayMinutesBean) rest.getWorkweekScheme("employee2", "2025-05-01")
                .getEntity();
        assertEquals(Arrays.asList(employee.getId(), "2025-05-01", 240),
                Arrays.asList(thursday.getUserId(), thursday.getDate(), thursday.getWorkMinutes()));
        assertEquals("400 INVALID_DATE_VALUE", errorOf(() -> rest.getWorkweekScheme("employee2", "2025-13-01")));
        assertEquals("404 USER_NAME_NOT_EXIST", errorOf(() -> rest.getWorkweekScheme("nobody", null)));

        // After the scheme is deleted, users who had it are moved to the configured default
        // scheme.
        assertEquals(204, rest.deleteWorkweekScheme(id).getStatus());
        assertEquals(testHost.configuration().getDefaultWorkweekSchemeId(),
                users.getByUser(employee).getWorkweekScheme().getId());
    }

    @Test
    void minutesMustAgreeWithTheSchemeType() {
        WorkweekSchemeRest rest = host.create(WorkweekSchemeRest.class);
        // Friday differs from the other working days, so this map fits only the per-day type.
        Map<DayOfWeek, Integer> uneven = week(480, 480, 480, 480, 240, 0, 0);
        assertEquals("400 MINUTES_NOT_CORRECT_WITH_SCHEME_TYPE",
                errorOf(() -> rest.createWorkweekScheme(scheme("Short Fridays", SAME_WORK_MINUTES_FOR_ALL_DAYS, uneven))));
        assertEquals(201, rest.createWorkweekScheme(scheme("Short Fridays", SEPARATE_WORK_MINUTES_FOR_EACH_DAY, uneven))
                .getStatus());
        // Equal minutes on the working days with zeros at the weekend count as "same minutes for
        // all days".
        Response even = rest.createWorkweekScheme(scheme("Seven hours", SAME_WORK_MINUTES_FOR_ALL_DAYS,
                week(420, 420, 420, 420, 420, 0, 0)));
        assertEquals(201, even.getStatus());

        Map<DayOfWeek, Integer> sixDays = week(480, 480, 480, 480, 480, 0, 0);
        // Removing one day leaves six entries, which the service rejects as empty minutes, not as
        // a partial week.
        sixDays.remove(DayOfWeek.SUNDAY);
        assertEquals("400 MINUTES_EMPTY",
                errorOf(() -> rest.createWorkweekScheme(scheme("Six days", SEPARATE_WORK_MINUTES_FOR_EACH_DAY, sixDays))));
        // 1441 is one minute above 24 × 60 = 1440.
        assertEquals("400 MINUTES_MORE_THAN_24_HOURS", errorOf(() -> rest.createWorkweekScheme(
                scheme("Too long", SEPARATE_WORK_MINUTES_FOR_EACH_DAY, week(1441, 0, 0, 0, 0, 0, 0)))));

        // A single-day patch on a same-minutes scheme is checked against the type after it is
        // merged: 300 on Friday against 420 on the other days is uneven, so it fails.
        WorkweekSchemeUpdateBean shortFriday = new WorkweekSchemeUpdateBean();
        shortFriday.setWorkweekMinutes(Collections.singletonMap(DayOfWeek.FRIDAY, 300));
        Integer evenId = ((WorkweekSchemeBean) even.getEntity()).getId();
        assertEquals("400 MINUTES_NOT_CORRECT_WITH_SCHEME_TYPE",
                errorOf(() -> rest.updateWorkweekScheme(evenId, shortFriday)));
    }

    @Test
    void pagesAddEditCopyShowAndDeleteSchemes() throws Exception {
        // The add action redirects to the edit page, and the new scheme's id is read from that
        // redirect.
        ManageWorkweekSchemes add = host.createAction("VacationManager.ManageWorkweekSchemes", params("action", "add",
                "newSchemeName", "Shifts", "newSchemeType", "SEPARATE_WORK_MINUTES_FOR_EACH_DAY"));
        add.validate();
        add.doExecute();
        String shifts = redirectedSchemeId();

        EditWorkweekScheme separate = host.createAction("VacationManager.EditWorkweekScheme", params("action",
                "edit-workdays", "schemeId", shifts, "mondayWorkMinutes", "600", "tuesdayWorkMinutes", "600",
                "wednesdayWorkMinutes", "300", "thursdayWorkMinutes", "300", "fridayWorkMinutes", "600",
                "saturdayWorkMinutes", "0", "sundayWorkMinutes", "0"));
        separate.validate();
        separate.doExecute();
        assertEquals(week(600, 600, 300, 300, 600, 0, 0), minutesOf(shifts));
        // Switching to the same-minutes type leaves every working day with one common value, here
        // 600. The weekend stays at 0.
        edit(params("action", "edit-type", "schemeId", shifts, "newSchemeType", "SAME_WORK_MINUTES_FOR_ALL_DAYS"))
                .doExecute();
        assertEquals(week(600, 600, 600, 600, 600, 0, 0), minutesOf(shifts));
        // In this mode the minutes come from a single field. The selected days come from a string
        // array set directly, because the parameter map holds only one value per name.
        EditWorkweekScheme same = edit(params("action", "edit-workdays", "schemeId", shifts,
                "workMinutesForAllWorkingDays", "450"));
        // Days are numbered 1 (Monday) to 7. Selecting 1 to 4 turns Friday into a day off, which
        // the 0 for Friday below confirms.
        same.setWorkday(new String[] {"1", "2", "3", "4"});
        same.doExecute();
        assertEquals(week(450, 450, 450, 450, 0, 0, 0), minutesOf(shifts));
        String page = host.render("VacationManager.EditWorkweekScheme", edit(params("schemeId", shifts)), "success");
        // Checkbox 4 must be checked and checkbox 5 unchecked, and the common-minutes field must
        // show the stored 450.
        assertTrue(page.contains("name=\"workday\" value=\"4\" checked") && page.contains("name=\"workday\" value=\"5\">")
                && page.contains("name=\"workMinutesForAllWorkingDays\" value=\"450\""), page);

        ManageWorkweekSchemes copy = host.createAction("VacationManager.ManageWorkweekSchemes",
                params("action", "copy", "schemeId", shifts, "newSchemeName", "Shifts copy"));
        copy.validate();
        copy.doExecute();
        String copied = redirectedSchemeId();
        ViewWorkweekScheme view = host.createAction("VacationManager.ViewWorkweekScheme", params("schemeId", copied));
        // In this host the view action returns the licence result, but its view still renders from
        // the loaded scheme. The ": 30" matches 4 × 450 = 1800 minutes divided by 60.
        assertEquals("invalid-license", view.execute());
        page = host.render("VacationManager.ViewWorkweekScheme", view, "success");
        assertTrue(page.contains("<h1>Shifts copy</h1>") && page.contains("<td>450</td>") && page.contains(": 30</p>"),
                page);
        ViewWorkweekScheme unknown = host.createAction("VacationManager.ViewWorkweekScheme", params("schemeId", "99999"));
        assertEquals("error", unknown.execute());
        // An unknown id gives the error result without adding field errors, and the error page
        // shows the requested id.
        assertTrue(unknown.getErrors().isEmpty(), unknown.getErrors()::toString);
        assertTrue(host.render("VacationManager.ViewWorkweekScheme", unknown, "error").contains("99999"));

        ManageWorkweekSchemes empty = host.createAction("VacationManager.ManageWorkweekSchemes",
                params("action", "add", "newSchemeName", "", "newSchemeType", "SAME_WORK_MINUTES_FOR_ALL_DAYS"));
        // An empty name makes validate throw, and the input view shows the translated empty-name
        // message.
        assertThrows(ResultException.class, empty::validate);
        assertTrue(host.render("VacationManager.ManageWorkweekSchemes", empty, "input").contains(host.getComponent(
                I18nHelper.class).getText("vacationmanager.action.manage.schemes.set.name.error.name.empty")));
        ManageWorkweekSchemes delete = host.createAction("VacationManager.ManageWorkweekSchemes",
                params("action", "delete", "schemeId", copied));
        delete.validate();
        assertEquals("success", delete.doExecute());
        page = host.render("VacationManager.ManageWorkweekSchemes", delete, "success");
        // Deleting the copy keeps the original "Shifts" link on the list page.
        assertTrue(page.contains(">Shifts</a>") && !page.contains("Shifts copy"), page);
    }

    @Test
    void theDefaultSchemeIsNeitherDeletedThroughRestNorThroughThePage() throws Exception {
        // Above 127 Integer ids are distinct objects, so the page's guard must compare them by value.
        WorkweekSchemeModel scheme;
        // Counter used only to give each throwaway scheme its own name. The loop stops at the
        // first created scheme whose id is at least 128.
        int filler = 0;
        do {
            WorkweekSchemeBean bean = new WorkweekSchemeBean();
            bean.setName("Office " + filler++);
            scheme = host.getComponent(WorkweekSchemeManagerService.class).create(bean);
        } while (scheme.getId() <= 127);
        // Copies the current configuration and changes only the default scheme id before storing
        // it.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        configuration.setDefaultWorkweekSchemeId(scheme.getId());
        host.getComponent(ConfigurationManagerService.class).put(configuration);
        Integer id = scheme.getId();

        assertEquals("400 DEFAULT_SCHEME", errorOf(() -> host.create(WorkweekSchemeRest.class).deleteWorkweekScheme(id)));
        ManageWorkweekSchemes delete = host.createAction("VacationManager.ManageWorkweekSchemes",
                params("action", "delete", "schemeId", id.toString()));
        // The page refuses in validate by throwing, and stores the message under the "error" key.
        assertThrows(ResultException.class, delete::validate);
        assertEquals(host.getComponent(I18nHelper.class).getText(
                "vacationmanager.action.manage.schemes.delete.error.cannot.delete.default.scheme"),
                delete.getErrors().get("error"));
        // Confirms that neither route removed the default scheme.
        assertTrue(schemeService().getById(id).isPresent());
    }

    /**
     * Creates and validates an edit action but does not run it, so callers can either run it or
     * render it.
     */
    private static EditWorkweekScheme edit(Map<String, String> parameters) throws Exception {
        EditWorkweekScheme action = host.createAction("VacationManager.EditWorkweekScheme", parameters);
        action.validate();
        return action;
    }

    private static Map<DayOfWeek, Integer> minutesOf(String schemeId) {
        // Reads back through the service, so the assertions check the stored minutes and not what
        // the action holds.
        return schemeService().getById(Integer.valueOf(schemeId)).get().getWorkweekMinutes();
    }

    private static Map<DayOfWeek, Integer> week(int... minutes) {
        Map<DayOfWeek, Integer> week = new EnumMap<>(DayOfWeek.class);
        for (DayOfWeek day : DayOfWeek.values()) {
            // Ordinal 0 is Monday, so the arguments must be seven values in Monday-to-Sunday
            // order; fewer values throw an index error.
            week.put(day, minutes[day.ordinal()]);
        }
        return week;
    }

    private static WorkweekSchemeBean scheme(String name, WorkweekSchemeType type, Map<DayOfWeek, Integer> minutes) {
        WorkweekSchemeBean bean = new WorkweekSchemeBean();
        bean.setName(name);
        bean.setType(type);
        bean.setWorkweekMinutes(minutes);
        return bean;
    }

    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> parameters = new HashMap<>();
        // Arguments are name, value pairs; an odd count throws an index error on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }

    private static String redirectedSchemeId() {
        // Reads the redirect from the response of the current action context, so it must be called
        // right after the action that redirected.
        String location = ActionContext.getResponse().getHeader("Location");
        assertTrue(location.startsWith("VacationManager.EditWorkweekScheme.jspa?schemeId="), location);
        // The id is everything after the first '=' in the location.
        return location.substring(location.indexOf('=') + 1);
    }

    private static String errorOf(Executable call) {
        // Fails the test unless the call throws a WebApplicationException. It then joins the
        // response status with the type of the first error in the entity.
        Response response = assertThrows(WebApplicationException.class, call).getResponse();
        return response.getStatus() + " " + ((ErrorContainerBean) response.getEntity()).getErrors().get(0).getType();
    }

    private static WorkweekSchemeService schemeService() {
        return host.getComponent(WorkweekSchemeService.class);
    }
}
