/*
 * Exercises holiday schemes and their holidays through two REST resources and three webwork
 * actions, on one host shared by every test, logging in as hr before each test. The scheme names
 * differ between tests because the shared host keeps earlier schemes and rejects a repeated name.
 * REST failures are compared as "status TYPE" strings built by errorOf. Action parameters come
 * from name/value pairs built by params. After an add or copy, the new scheme's id is read from
 * the redirect header of the last response.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.action;

import com.atlassian.jira.auditing.AuditingManager;
import com.atlassian.jira.auditing.RecordRequest;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.HolidayManagementRest;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.HolidaySchemeManagmentRest;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

import webwork.action.ActionContext;
import webwork.action.ResultException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Holiday schemes and their holidays (J14-J16) through the REST methods and the actions' commands, as hr. */
class HolidaySchemesTest {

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
     * Runs before every test, so each test starts as hr whatever user the previous test left
     * logged in.
     */
    @BeforeEach
    void loginHr() {
        host.loginAs("hr");
    }

    @Test
    void restCreatesListsRenamesAndDeletesSchemes() {
        HolidaySchemeManagmentRest rest = host.create(HolidaySchemeManagmentRest.class);
        // The name is sent with spaces around it and is stored trimmed, as the next assertion
        // shows.
        Response created = rest.createNewHolidayScheme(scheme(" Poland "));
        assertEquals(201, created.getStatus());
        HolidaySchemeBean poland = (HolidaySchemeBean) created.getEntity();
        assertEquals("Poland", poland.getName());
        // "poland" in lower case still clashes with "Poland", so the duplicate check ignores case.
        // A single space counts as empty once it is trimmed.
        assertEquals("400 NAME_ALREADY_EXIST", errorOf(() -> rest.createNewHolidayScheme(scheme("poland"))));
        assertEquals("400 NAME_EMPTY", errorOf(() -> rest.createNewHolidayScheme(scheme(" "))));
        assertEquals("Poland 2025", ((HolidaySchemeBean) rest.updateHolidayScheme(poland.getId(), scheme("Poland 2025"))
                .getEntity()).getName());
        // 99999 is used as an id that no scheme has.
        assertEquals("404 ID_NOT_EXIST", errorOf(() -> rest.updateHolidayScheme(99999, scheme("Nowhere"))));
        assertTrue(schemeNames(rest).contains("Poland 2025"));

        // employee1 is given the scheme before it is deleted, so the check after the deletion can
        // see that the user falls back to the configured default scheme.
        VacmanUserService users = host.getComponent(VacmanUserService.class);
        VacmanUserModel employee = users.getByUser(host.getComponent(UserManager.class).getUserByName("employee1"));
        users.update(VacmanUserModel.builder(employee).holidayScheme(schemeService().getById(poland.getId()).get())
                .build());
        assertEquals(204, rest.deleteHolidayScheme(poland.getId()).getStatus());
        assertFalse(schemeNames(rest).contains("Poland 2025"));
        assertEquals(testHost.configuration().getDefaultHolidaySchemeId(),
                users.getByUserId(employee.getUser().getId()).getHolidayScheme().getId());
    }

    @Test
    void pagesAddCopyRenameShowAndDeleteSchemes() throws Exception {
        ManageHolidaySchemes add = host.createAction("VacationManager.ManageHolidaySchemes",
                params("action", "add", "newHolidaySchemeName", "Germany"));
        add.validate();
        assertEquals("none", add.doExecute());
        Integer germany = redirectedSchemeId();
        // The holiday is marked yearly, which is why the page later shows it under the year 1970.
        host.create(HolidayManagementRest.class).createHoliday(germany, holiday("2024-10-03", true, "Unity Day"));

        // Austria is copied from Germany, so Austria's page must show Unity Day, which was only
        // ever added to Germany.
        ManageHolidaySchemes copy = host.createAction("VacationManager.ManageHolidaySchemes", params("action", "copy",
                "copyHolidaySchemeSourceId", germany.toString(), "copyHolidaySchemeDestName", "Austria"));
        copy.validate();
        copy.doExecute();
        Integer austria = redirectedSchemeId();

        EditHolidayScheme rename = host.createAction("VacationManager.EditHolidayScheme",
                params("action", "edit-name", "schemeId", austria.toString(), "newHolidaySchemeName", "Austria 2025"));
        rename.validate();
        rename.doExecute();
        ViewHolidayScheme view = host.createAction("VacationManager.ViewHolidayScheme",
                params("schemeId", austria.toString()));
        // execute() answers invalid-license, so the success view is rendered directly with the
        // action to check the content of the page.
        assertEquals("invalid-license", view.execute());
        String page = host.render("VacationManager.ViewHolidayScheme", view, "success");
        assertTrue(page.contains("<h1>Austria 2025</h1>") && page.contains("Unity Day") && page.contains("1970-10-03"),
                page);

        // A blank name fails validation with a ResultException, and the input view then shows the
        // i18n message for an empty name.
        ManageHolidaySchemes empty = host.createAction("VacationManager.ManageHolidaySchemes",
                params("action", "add", "newHolidaySchemeName", " "));
        assertThrows(ResultException.class, empty::validate);
        assertTrue(host.render("VacationManager.ManageHolidaySchemes", empty, "input")
                .contains(host.getComponent(I18nHelper.class)
                        .getText("vacationmanager.action.manage.holiday.schemes.add.new.error.empty")));

        ManageHolidaySchemes delete = host.createAction("VacationManager.ManageHolidaySchemes",
                params("action", "delete", "deleteHolidaySchemeId", austria.toString()));
        delete.validate();
        assertEquals("success", delete.doExecute());
        page = host.render("VacationManager.ManageHolidaySchemes", delete, "success");
        // Germany must still be listed as a link, and Austria must appear nowhere after its
        // deletion.
        assertTrue(page.contains(">Germany</a>") && !page.contains("Austria"), page);
    }

    @Test
    void restAddsPatchesListsAndDeletesHolidays() {
        // These schemes are made through the manager service, outside REST, so that only the
        // holiday endpoints are under test here.
        Integer czechia = schemeManager().create(HolidaySchemeModel.builder().name("Czechia").build()).getId();
        Integer other = schemeManager().create(HolidaySchemeModel.builder().name("Slovakia").build()).getId();
        HolidayManagementRest rest = host.create(HolidayManagementRest.class);
        Response created = rest.createHoliday(czechia, holiday("2024-12-24", true, "Christmas Eve"));
        assertEquals(201, created.getStatus());
        HolidayDataBean eve = (HolidayDataBean) created.getEntity();
        // A yearly holiday is stored under the year 1970, so 2024-12-24 comes back as 1970-12-24.
        // The non-yearly date below keeps its year 2025.
        assertEquals("1970-12-24", eve.getDate());
        HolidayDataBean may = (HolidayDataBean) rest.createHoliday(czechia, holiday("2025-05-08", false, "Liberation"))
                .getEntity();
        assertEquals("2025-05-08", may.getDate());
        // An empty description is rejected before anything is stored.
        assertEquals("400 DESCRIPTION_EMPTY", errorOf(() -> rest.createHoliday(czechia, holiday("2025-07-05", false, ""))));

        // The patch sets only the description, and the assertion below shows that the date and the
        // yearly flag keep their earlier values.
        HolidayDataBean patch = new HolidayDataBean();
        patch.setDescription("Victory in Europe Day");
        HolidayDataBean patched = (HolidayDataBean) rest.putHoliday(czechia, may.getId(), patch).getEntity();
        assertEquals(Arrays.asList("2025-05-08", false, "Victory in Europe Day"),
                Arrays.asList(patched.getDate(), patched.getYearly(), patched.getDescription()));
        List<RecordRequest> audit = host.getComponent(AuditingManager.class).getRecords();
        // The update writes an audit record, and that record is the newest one.
        assertEquals("vacationmanager.auditing.holiday.scheme.holiday.updated", audit.get(audit.size() - 1).getSummary());

        // Deleting a holiday through a scheme it does not belong to fails, and only after that is
        // it deleted through its own scheme.
        assertEquals("400 ID_NOT_EXIST_IN_SCHEME", errorOf(() -> rest.deleteHoliday(other, eve.getId())));
        assertEquals(204, rest.deleteHoliday(czechia, eve.getId()).getStatus());
        @SuppressWarnings("unchecked")
        List<HolidayDataBean> left = (List<HolidayDataBean>) rest.getHolidaysFromScheme(czechia).getEntity();
        assertEquals(Collections.singletonList("Victory in Europe Day"),
                left.stream().map(HolidayDataBean::getDescription).collect(Collectors.toList()));
    }

    @Test
    void importsAnIcsFileIntoEachChosenScheme() throws Exception {
        Integer ireland = schemeManager().create(HolidaySchemeModel.builder().name("Ireland").build()).getId();
        Integer scotland = schemeManager().create(HolidaySchemeModel.builder().name("Scotland").build()).getId();
        // The .ics file is read from the test classpath and turned into a File through its URI.
        File ics = new File(getClass().getResource("/pl/com/tt/apdc/vacationmanager/workdays/holidays/holidays.ics")
                .toURI());
        // LinkedHashMap keeps the order of insertion, and the list values let holidaySchemeIds
        // carry several ids.
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        parameters.put("action", Collections.singletonList("import-holidays"));
        parameters.put("schemeId", Collections.singletonList(ireland.toString()));
        parameters.put("holidaySchemeIds", Arrays.asList(ireland.toString(), scotland.toString()));
        EditHolidayScheme action = host.createMultipartAction("VacationManager.EditHolidayScheme", parameters,
                Collections.singletonMap("file", ics));
        action.validate();
        assertEquals("success", action.doExecute());

        // describe sorts its lines, so the order in which the holidays were stored does not
        // matter. The yearly entries carry the year 1970.
        List<String> expected = Arrays.asList("1970-12-25 true Christmas", "1970-12-26 true Christmas",
                "2025-05-02 false Bridge day");
        assertEquals(expected, describe(action.getImportedHolidays()));
        HolidayDataService holidays = host.getComponent(HolidayDataService.class);
        // Every scheme chosen in the request, and not just the one being edited, must hold the
        // same imported holidays.
        for (Integer scheme : Arrays.asList(ireland, scotland)) {
            assertEquals(expected, describe(holidays.getAll(schemeService().getById(scheme).get())));
        }
        String page = host.render("VacationManager.EditHolidayScheme", action, "success");
        assertTrue(page.contains("<td>Bridge day</td>"), page);

        // A scheme deleted meanwhile is reported on the page, and nothing is imported.
        parameters.put("holidaySchemeIds", Arrays.asList(scotland.toString(), "99999"));
        EditHolidayScheme gone = host.createMultipartAction("VacationManager.EditHolidayScheme", parameters,
                Collections.singletonMap("file", ics));
        gone.validate();
        assertEquals("success", gone.doExecute());
        // The action still answers success, and the failure is carried in its errors under
        // "error".
        assertEquals("The holiday scheme 99999 does not exist.", gone.getErrors().get("error"));
        assertTrue(gone.getImportedHolidays().isEmpty());

        // With neither target schemes nor a file, validation rejects the request.
        parameters.remove("holidaySchemeIds");
        EditHolidayScheme noFile = host.createMultipartAction("VacationManager.EditHolidayScheme", parameters,
                Collections.emptyMap());
        assertThrows(ResultException.class, noFile::validate);
    }

    @Test
    void theDefaultSchemeIsNeitherDeletedThroughRestNorThroughThePage() throws Exception {
        // Above 127 Integer ids are distinct objects, so the page's guard must compare them by value.
        HolidaySchemeModel scheme;
        // The counter makes each name unique. The loop creates schemes until an id above 127
        // appears: if the next free id were 120, it would create 120 to 128 and keep 128.
        int filler = 0;
        do {
            scheme = schemeManager().create(HolidaySchemeModel.builder().name("Region " + filler++).build());
        } while (scheme.getId() <= 127);
        // The current configuration is copied, its default holiday scheme is pointed at the new
        // scheme, and the copy is stored.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        configuration.setDefaultHolidaySchemeId(scheme.getId());
        host.getComponent(ConfigurationManagerService.class).put(configuration);
        // The page gets the id as text and the REST call parses it again with Integer.valueOf,
        // which by default gives a new object for values above 127.
        String id = scheme.getId().toString();

        assertEquals("400 DEFAULT_SCHEME",
                errorOf(() -> host.create(HolidaySchemeManagmentRest.class).deleteHolidayScheme(Integer.valueOf(id))));
        ManageHolidaySchemes delete = host.createAction("VacationManager.ManageHolidaySchemes",
                params("action", "delete", "deleteHolidaySchemeId", id));
        assertThrows(ResultException.class, delete::validate);
        assertEquals(host.getComponent(I18nHelper.class).getText(
                "vacationmanager.action.manage.holiday.schemes.delete.error.cannot.delete.default.calendar"),
                delete.getErrors().get("error"));
        // Neither attempt removed the scheme.
        assertTrue(schemeService().getById(scheme.getId()).isPresent());
    }

    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> parameters = new HashMap<>();
        // Reads names and values in pairs, so ("action", "add") maps action to add. An odd number
        // of arguments throws on the missing last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }

    private static Integer redirectedSchemeId() {
        String location = ActionContext.getResponse().getHeader("Location");
        assertTrue(location.startsWith("VacationManager.EditHolidayScheme.jspa?schemeId="), location);
        // The id is whatever follows the first '=', so
        // "VacationManager.EditHolidayScheme.jspa?schemeId=42" gives 42.
        return Integer.valueOf(location.substring(location.indexOf('=') + 1));
    }

    private static HolidaySchemeBean scheme(String name) {
        HolidaySchemeBean bean = new HolidaySchemeBean();
        bean.setName(name);
        return bean;
    }

    private static HolidayDataBean holiday(String date, boolean yearly, String description) {
        HolidayDataBean bean = new HolidayDataBean();
        bean.setDate(date);
        bean.setYearly(yearly);
        bean.setDescription(description);
        return bean;
    }

    private static List<String> describe(List<HolidayDataModel> holidays) {
        // Each holiday becomes "date yearly description", and the lines are sorted so lists can be
        // compared regardless of storage order.
        return holidays.stream().map(holiday -> holiday.getDate() + " " + holiday.getYearly() + " "
                + holiday.getDescription()).sorted().collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<String> schemeNames(HolidaySchemeManagmentRest rest) {
        return ((List<HolidaySchemeBean>) rest.getAllHolidaySchemes().getEntity()).stream()
                .map(HolidaySchemeBean::getName).collect(Collectors.toList());
    }

    private static String errorOf(Executable call) {
        // Fails unless the call throws. Only the first error's type is reported, together with the
        // HTTP status.
        Response response = assertThrows(WebApplicationException.class, call).getResponse();
        return response.getStatus() + " " + ((ErrorContainerBean) response.getEntity()).getErrors().get(0).getType();
    }

    private static HolidaySchemeManagerService schemeManager() {
        return host.getComponent(HolidaySchemeManagerService.class);
    }

    private static HolidaySchemeService schemeService() {
        return host.getComponent(HolidaySchemeService.class);
    }
}
