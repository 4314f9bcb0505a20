/*
 * Starts the host once on the old install from OldInstall, logs in as admin and reads the
 * configuration through ConfigurationRest; this read uses Active Objects and so runs the upgrade
 * tasks. Each test then reads what the upgrades left, through REST resources, services or DAOs.
 * The host and the configuration bean are shared by all tests. theStartUpgradesTheOldInstall
 * switches the login to employee1, so the tests that call REST resources as admin log in again and
 * do not depend on test order.
 */
package pl.com.tt.apdc.vacationmanager.upgrade.ao;

import com.atlassian.jira.util.I18nHelper;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.rest.ConfigurationRest;
import pl.com.tt.apdc.vacationmanager.team.model.bean.TeamBean;
import pl.com.tt.apdc.vacationmanager.team.rest.TeamRest;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationDefinitionDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.VacationDefinitionRest;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.rest.HolidayManagementRest;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.rest.WorkweekSchemeRest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The host started on an install of model version 1 (OldInstall): UpgradeTaskV2..V6 run on the first use of
 * Active Objects, and the plug-in reads the upgraded rows, behind the licence, as admin.
 */
class OldInstallUpgradeTest {

    private static JiraHost host;
    private static ConfigurationBean configuration;

    @BeforeAll
    static void start() throws Exception {
        host = OldInstall.start();
        host.loginAs("admin");
        configuration = (ConfigurationBean) host.create(ConfigurationRest.class).getConfiguration().getEntity();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void theStartUpgradesTheOldInstall() {
        I18nHelper i18n = host.getComponent(I18nHelper.class);
        // The job time is carried over unchanged from the old configuration row.
        assertEquals(Integer.valueOf(6), configuration.getJobTime());

        // The upgrade leaves exactly one team, named with the localized default team text, so the
        // comparison holds in any locale the host uses.
        List<?> teams = (List<?>) host.create(TeamRest.class).getTeams(null).getEntity();
        assertEquals(Arrays.asList(i18n.getText("vacationmanager.upgradetask.default.team")),
                teams.stream().map(team -> ((TeamBean) team).getName()).collect(Collectors.toList()));

        // employee1 ends up with exactly one vacation definition, whose type name and day limit
        // come from the old rows.
        List<?> definitions = (List<?>) host.create(VacationDefinitionRest.class)
                .getVacationDefinitions("employee1", null).getEntity();
        UserVacationDefinitionBean definition = (UserVacationDefinitionBean) definitions.get(0);
        assertEquals(1, definitions.size());
        assertEquals("Annual leave", definition.getVacationTypeName());
        assertEquals(Double.valueOf(20), definition.getDayLimit());

        // loginAs switches to employee1 and returns the user the service needs; the instance's
        // available days come from the old rows, and it links to the same definition the REST call
        // returned.
        UserVacationInstanceModel instance = host.getComponent(UserVacationInstanceService.class)
                .getInstances(host.loginAs("employee1")).get(0);
        assertEquals(18, instance.getAvailableDays().intValue());
        assertEquals(definition.getId(), instance.getUserVacationDefinitionModel().getId());
    }

    @Test
    void v2TurnsTheSundayFirstWorkdaysIntoAMondayFirstWorkweek() {
        host.loginAs("admin");
        WorkweekSchemeBean scheme = (WorkweekSchemeBean) host.create(WorkweekSchemeRest.class)
                .getWorkweekSchemeInfo(configuration.getDefaultWorkweekSchemeId()).getEntity();

        // Checking Monday and Friday against Saturday and Sunday means that a shift of one day in
        // the remapped order would show up as a wrong workday or weekend day.
        assertEquals(Integer.valueOf(480), scheme.getWorkweekMinutes().get(DayOfWeek.MONDAY));
        assertEquals(Integer.valueOf(480), scheme.getWorkweekMinutes().get(DayOfWeek.FRIDAY));
        assertEquals(Integer.valueOf(0), scheme.getWorkweekMinutes().get(DayOfWeek.SATURDAY));
        assertEquals(Integer.valueOf(0), scheme.getWorkweekMinutes().get(DayOfWeek.SUNDAY));
    }

    @Test
    void v2MovesYearlyHolidaysToTheNextDayIn1970AndKeepsTheOthers() {
        host.loginAs("admin");
        List<?> holidays = (List<?>) host.create(HolidayManagementRest.class)
                .getHolidaysFromScheme(configuration.getDefaultHolidaySchemeId()).getEntity();

        // Each holiday is flattened into date, yearly flag and description, so one comparison
        // checks order and values together: the yearly holiday carries its moved date, and the
        // one-off keeps its own.
        assertEquals(Arrays.asList("1970-01-01 true New Year", "2016-05-03 false Constitution Day 2016"),
                holidays.stream().map(holiday -> (HolidayDataBean) holiday)
                        .map(holiday -> holiday.getDate() + " " + holiday.getYearly() + " " + holiday.getDescription())
                        .collect(Collectors.toList()));
    }

    @Test
    void v6EndsDailyDocumentsAtTheLastSecondOfTheirLastDay() {
        // End dates of all documents, in the order the DAO returns them, converted to
        // LocalDateTime for comparison.
        List<LocalDateTime> ends = Arrays.stream(host.getComponent(VacationDocumentDAO.class).getAll())
                .map(VacationDocumentEntity::getEndDate).map(DateConverter::toLocalDateTime).collect(Collectors.toList());

        // 2024-03-13 00:00 (the next midnight) ends the day before; 2024-04-09 18:00 ends that day.
        assertEquals(Arrays.asList(LocalDateTime.parse("2024-03-12T23:59:59"), LocalDateTime.parse("2024-04-09T23:59:59")),
                ends);
    }

    @Test
    void v6SkipsTheDefinitionsOfUnknownUserKeys() {
        UserVacationDefinitionEntity[] definitions = host.getComponent(UserVacationDefinitionDAO.class).getAll();
        UserVacationInstanceEntity[] instances = host.getComponent(UserVacationInstanceDAO.class).getAll();

        // Only employee1's definition remains, compared by the user id that loginAs returns.
        assertEquals(Arrays.asList(host.loginAs("employee1").getId()),
                Arrays.stream(definitions).map(UserVacationDefinitionEntity::getUserId).collect(Collectors.toList()));
        // Both instances remain, but the second one no longer points at a definition.
        assertEquals(2, instances.length);
        assertNull(instances[1].getUserVacationDefinition());
    }
}
