/*
 * Checks that the admin refresh of recurring vacation definitions fills in a missing newest
 * period, and that deleting the configuration then empties the plug-in's data. One configured test
 * host is started before the test and stopped after it, shared through a static field. The test
 * adds a 2024 entitlement for employee1 as hr, deletes its newest period and moves the stored job
 * last fire time back to 2024-01-01. As admin it then calls the refresh and the wipe on one
 * ConfigurationRest. Two helpers read the state back: newestPeriod from the instance service, and
 * tablesWithRows from the host database.
 */
package pl.com.tt.apdc.vacationmanager.configuration.rest;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.config.JobRunnerKey;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jirahost.HostDatabase;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.VacationDefinitionRest;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationRestWipeTest {

    /**
     * Shared by every test in the class: it is started once in start and stopped once in stop, so
     * state made by one test stays for the next.
     */
    private static TestHost testHost;

    @BeforeAll
    static void start() {
        testHost = TestHost.start();
    }

    @AfterAll
    static void stop() {
        testHost.stop();
    }

    @Test
    void rollsRecurringDefinitionsNowThenWipesAllPluginData() throws SQLException {
        // employee1's yearly entitlement from 2024, as if its newest period had not been made yet and the job last ran then
        ApplicationUser employee = testHost.host().loginAs("employee1");
        // The returned employee is kept as the user whose periods are read later; after this
        // second login the definition is added under hr.
        testHost.host().loginAs("hr");
        UserVacationDefinitionBean definition = new UserVacationDefinitionBean();
        // Takes the first vacation type the finder lists, so at least one type must exist on the
        // started host or get(0) throws.
        definition.setVacationTypeId(testHost.host().getComponent(VacationTypeFinder.class).getAll().get(0).getId());
        definition.setUserName(employee.getName());
        definition.setStartDate("2024-01-01");
        definition.setDayLimit(TestHost.DAY_LIMIT);
        // 201 means the definition was created, and with it the periods that newestPeriod reads
        // next.
        assertEquals(201, testHost.host().create(VacationDefinitionRest.class).addVacationDefinition(definition).getStatus());
        UserVacationInstanceModel newest = newestPeriod(employee);
        // Precondition: the newest period starts after today, so deleting it leaves a gap that the
        // refresh is expected to fill.
        assertTrue(newest.getPeriodStartDate().isAfter(LocalDate.now()));
        testHost.host().getComponent(UserVacationInstanceDAO.class).delete(newest.getId());
        // Copies the current configuration into a bean and changes only the job last fire time, so
        // put stores a last run in 2024 and keeps everything else.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        configuration.setJobLastFireTime(DateConverter.toDate(LocalDate.of(2024, 1, 1)));
        testHost.host().getComponent(ConfigurationManagerService.class).put(configuration);
        testHost.host().loginAs("admin");
        ConfigurationRest rest = testHost.host().create(ConfigurationRest.class);

        assertEquals(200, rest.refreshRecurringVacationDefinitions().getStatus());
        // Only the start date is compared, because the old row was deleted and the refresh had to
        // make a new one.
        assertEquals(newest.getPeriodStartDate(), newestPeriod(employee).getPeriodStartDate());
        // The refresh stamps today as the job's last fire time.
        assertEquals(LocalDate.now(), testHost.configuration().getJobLastFireTime());

        // After the wipe, the returned bean reports done as false.
        assertFalse(((ConfigurationBean) rest.deleteConfiguration().getEntity()).getDone());
        // An empty list means every plug-in table still exists but holds no rows.
        assertEquals(new ArrayList<>(), tablesWithRows());
        // The wipe also leaves no scheduled job under the plug-in's runner key.
        assertEquals(new ArrayList<>(), testHost.host().getComponent(SchedulerService.class)
                .getJobsByJobRunnerKey(JobRunnerKey.of("pl.com.tt.apdc.vacationmanager")));
    }

    /**
     * Picks the period with the latest start date; get() throws NoSuchElementException if the user
     * has no instances.
     */
    private static UserVacationInstanceModel newestPeriod(ApplicationUser user) {
        return testHost.host().getComponent(UserVacationInstanceService.class).getInstances(user).stream()
                .max(Comparator.comparing(UserVacationInstanceModel::getPeriodStartDate)).get();
    }

    /** The plug-in's tables that still hold rows. */
    private static List<String> tablesWithRows() throws SQLException {
        // Table names are first collected in full, because running a new query on the same
        // Statement closes the ResultSet it had open.
        List<String> tables = new ArrayList<>();
        try (Connection connection = testHost.host().getComponent(HostDatabase.class).getConnection();
             Statement statement = connection.createStatement()) {
            try (ResultSet names = statement.executeQuery(
                    "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'AO_680A11_%'")) {
                while (names.next()) {
                    tables.add(names.getString(1));
                }
            }
            List<String> withRows = new ArrayList<>();
            for (String table : tables) {
                // The name comes from the catalog query above, not from outside input.
                try (ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
                    // COUNT(*) always returns exactly one row, so the result of next() is not
                    // checked.
                    rows.next();
                    if (rows.getInt(1) > 0) {
                        withRows.add(table);
                    }
                }
            }
            return withRows;
        }
    }
}
