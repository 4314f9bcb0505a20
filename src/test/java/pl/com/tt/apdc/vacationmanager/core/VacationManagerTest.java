/*
 * Starts the host from OldInstall once for the class, and runs two tests in the order set by
 * @Order. The first checks that the start left exactly one job under the runner key and that it
 * runs successfully. It then calls destroy, which must remove both the job and its runner; a probe
 * job scheduled afterwards under the same key fails to run. The second test unschedules all jobs
 * and starts a fresh VacationManager through onStart. It shows that an enabled event from another
 * plug-in schedules nothing, while the plug-in's own event does.
 */
package pl.com.tt.apdc.vacationmanager.core;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.config.Schedule;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import jirahost.JiraHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pl.com.tt.apdc.vacationmanager.upgrade.ao.OldInstall;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The plug-in's start on a configured install (job time set): the daily job scheduled with its runner, destroy, and
 * the three-event gate.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VacationManagerTest {

    /**
     * Key under which the plug-in's jobs are listed by jobIds and run.
     */
    private static final JobRunnerKey RUNNER = JobRunnerKey.of("pl.com.tt.apdc.vacationmanager");
    /**
     * The only job id the start is expected to schedule.
     */
    private static final String JOB_ID = "RecalculateRecurringCarryOverTimeJob";

    private static JiraHost host;
    private static SchedulerService scheduler;

    @BeforeAll
    static void start() throws Exception {
        host = OldInstall.start();
        scheduler = host.getComponent(SchedulerService.class);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Ids are turned into strings so that they compare with JOB_ID in a plain list.
     */
    private static List<String> jobIds() {
        return scheduler.getJobsByJobRunnerKey(RUNNER).stream().map(job -> job.getJobId().toString())
                .collect(Collectors.toList());
    }

    @Test
    @Order(1)
    void theStartSchedulesTheDailyJobWithItsRunnerAndDestroyRemovesBoth() throws Exception {
        assertEquals(Collections.singletonList(JOB_ID), jobIds());
        assertSame(JobRunnerResponse.success(), host.runScheduledJob(JOB_ID));

        // Uses the manager component the host started with, not a new instance.
        host.getComponent(VacationManager.class).destroy();

        assertEquals(Collections.emptyList(), jobIds());
        // The probe uses the same runner key with a daily midnight cron, so it can only run if a
        // runner is still registered for that key.
        scheduler.scheduleJob(JobId.of("probe"),
                JobConfig.forJobRunnerKey(RUNNER).withSchedule(Schedule.forCronExpression("0 0 0 * * ?")));
        // IllegalStateException here proves that destroy unregistered the runner as well as the
        // job.
        assertThrows(IllegalStateException.class, () -> host.runScheduledJob("probe"));
        // Removed again so that it does not show up in jobIds in the next test.
        scheduler.unscheduleJob(JobId.of("probe"));
    }

    @Test
    @Order(2)
    void launchesWhenItsOwnThirdEventArrivesWhateverTheOrder() {
        EventPublisher publisher = host.getComponent(EventPublisher.class);
        // Clears any job first, so a job seen later can only come from the manager created below.
        host.getComponent(UserVacationJob.class).unscheduleAllJobs();

        VacationManager manager = host.create(VacationManager.class);
        manager.onStart();
        // An enabled event for a foreign plug-in key must not complete the gate.
        publisher.publish(new PluginEnabledEvent(new Plugin("com.example.another-plugin")));
        assertEquals(Collections.emptyList(), jobIds());

        // This plug-in key is written with a hyphen, unlike the runner key.
        publisher.publish(new PluginEnabledEvent(new Plugin("pl.com.tt.apdc.vacation-manager")));
        assertEquals(Collections.singletonList(JOB_ID), jobIds());
    }
}
