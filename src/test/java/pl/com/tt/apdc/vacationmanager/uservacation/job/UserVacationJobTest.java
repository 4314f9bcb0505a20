/*
 * Checks the plug-in's scheduled job end to end. It checks that exactly one job is registered
 * under the plug-in's runner key. It also checks that a run after the stored last fire time is
 * moved back creates the missing periods and carries the previous balance over. The setup creates
 * a monthly recurring type with carry-over and grants it to employee1 from two months back. It
 * then sets the previous month's balance through REST and deletes every period from the current
 * month on. After the run the test checks both recreated periods, the stored last fire time and
 * the carry-over minutes reported by the time service.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.job;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.config.JobRunnerKey;

import java.time.LocalDate;
import java.util.Collections;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.TestHost;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.Leave;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceUpdateRequestBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.rest.VacationInstanceRest;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationTimeService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/** J22: the daily job the plug-in's start schedules on the host's scheduler, run after a configuration reload. */
class UserVacationJobTest {

    /**
     * Used both to check the registration and to trigger the run.
     */
    private static final String JOB_ID = "RecalculateRecurringCarryOverTimeJob";

    /**
     * One host is started for the class and shared, then stopped in stop.
     */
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

    @Test
    void theJobCreatesTheNewPeriodsAndCarriesTheLastBalanceOverInDaysAndMinutes() {
        // Exactly this one job id is expected under the plug-in's runner key.
        assertEquals(Collections.singletonList(JOB_ID), host.getComponent(SchedulerService.class)
                .getJobsByJobRunnerKey(JobRunnerKey.of("pl.com.tt.apdc.vacationmanager")).stream()
                .map(job -> job.getJobId().toString()).collect(Collectors.toList()));
        // One-month periods from the 1st, with carry-over and a default limit of 2 days, bookable
        // by day or hour.
        int type = Leave.createType(host, "Monthly hours", VacationKindType.RECURRING, 1, "2024-01-01", true, 2.0,
                VacationDocumentPeriodType.DAILY_OR_HOURLY).getId();
        LocalDate today = LocalDate.now();
        // The current period starts on the 1st of today's month and the previous one a month
        // earlier. The grant starts two months back, so it covers both periods.
        LocalDate current = today.withDayOfMonth(1);
        LocalDate previous = current.minusMonths(1);
        Leave.grant(host, type, "employee1", previous.minusMonths(1), null, 2.0);
        UserVacationInstanceUpdateRequestBean left = new UserVacationInstanceUpdateRequestBean();
        // Leaves the previous period with 3 available days and 90 minutes; these are the balances
        // the job must carry into the current period.
        left.setEntitledDays(2.0);
        left.setAvailableDays(3.0);
        left.setAvailableMinutes(90);
        host.loginAs("hr");
        host.create(VacationInstanceRest.class).updateInstance(period(previous).getId(), left);

        // As on an install whose job last ran in the previous period: the current and the next period do not exist yet.
        ApplicationUser employee = host.loginAs("employee1");
        UserVacationInstanceService instances = host.getComponent(UserVacationInstanceService.class);
        // Deletes each period starting on or after the current 1st, so the job must recreate the
        // current and the next period.
        for (UserVacationInstanceModel instance : instances.getInstances(employee)) {
            if (!instance.getPeriodStartDate().isBefore(current)) {
                instances.deleteCascade(instance);
            }
        }
        // A copy of the live configuration with the last fire time set to the previous period's
        // start, stored through the manager service.
        ConfigurationBean configuration = new ConfigurationBean(testHost.configuration());
        configuration.setJobLastFireTime(DateConverter.toDate(previous));
        host.getComponent(ConfigurationManagerService.class).put(configuration);
        host.getComponent(UserVacationJob.class).reloadJobRunner();

        assertSame(JobRunnerResponse.success(), host.runScheduledJob(JOB_ID));

        // The current period gets 2 entitled plus 3 carried days, giving 5. Its 90 minutes are
        // both carried and available, and it ends the day before the next 1st.
        assertEquals(current.plusMonths(1).minusDays(1) + " 2.0+3.0=5.0 carried 90 min, 90 min", describe(period(current)));
        // The next period starts fresh with 2+0=2 and no minutes.
        assertEquals(current.plusMonths(2).minusDays(1) + " 2.0+0.0=2.0 carried 0 min, 0 min",
                describe(period(current.plusMonths(1))));
        // The run stores today as the new last fire time.
        assertEquals(today, testHost.configuration().getJobLastFireTime());
        assertEquals(90, host.getComponent(UserVacationTimeService.class).getUserVacationTime(employee,
                host.getComponent(VacationTypeFinder.class).getById(type), today, today).getCarryOverMinutes());
    }

    /**
     * Unlike Leave.period, fails the test with the missing start date instead of answering "none".
     */
    private static UserVacationInstanceResponseBean period(LocalDate start) {
        return Leave.instances(host, "employee1").stream().filter(instance -> instance.getStartDate().equals(start.toString()))
                .findFirst().orElseThrow(() -> new AssertionError("No period from " + start));
    }

    /**
     * Renders end date, entitled+carried=available, carried minutes and available minutes in one
     * comparable string.
     */
    private static String describe(UserVacationInstanceResponseBean period) {
        return period.getEndDate() + " " + period.getEntitledDays() + "+" + period.getCarryOverDays() + "="
                + period.getAvailableDays() + " carried " + period.getCarryOverMinutes() + " min, "
                + period.getAvailableMinutes() + " min";
    }
}
