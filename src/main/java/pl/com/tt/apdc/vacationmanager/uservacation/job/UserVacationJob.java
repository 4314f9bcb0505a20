/*
 * Runs a scheduled job that asks RecurringVacationTypeService to update recurring vacations for a
 * new period, and manages that job's registration with the Atlassian scheduler. The constructor
 * registers this runner under a fixed key. registerJobRunner registers again and then schedules
 * one job, with a fixed ID, on a daily cron built from the configured job time. removeJobRunner
 * unschedules every job under the key before unregistering. reloadJobRunner runs remove and then
 * register, so a changed job time replaces the old schedule.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.job;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.SchedulerServiceException;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.config.RunMode;
import com.atlassian.scheduler.config.Schedule;
import com.atlassian.scheduler.status.JobDetails;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.RecurringVacationTypeService;

@Named
public class UserVacationJob implements JobRunner {
    private static final Logger log = LoggerFactory.getLogger(UserVacationJob.class);

    private final SchedulerService schedulerService;
    private final ConfigurationService configurationService;
    /**
     * The same key is used for registering, unregistering, scheduling and finding jobs, so every
     * method here acts on the same runner.
     */
    private static final String JOB_RUNNER_KEY = "pl.com.tt.apdc.vacationmanager";
    private static final String JOB_ID = "RecalculateRecurringCarryOverTimeJob";
    private final RecurringVacationTypeService recurringVacationTypeService;

    @Inject
    public UserVacationJob(@ComponentImport SchedulerService schedulerService,
                           ConfigurationService configurationService,
                           RecurringVacationTypeService recurringVacationTypeService) {
        this.schedulerService = schedulerService;
        // Registering at construction lets the scheduler dispatch to this runner, but no job is
        // scheduled until registerJobRunner is called.
        this.schedulerService.registerJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY), this);
        this.configurationService = configurationService;
        this.recurringVacationTypeService = recurringVacationTypeService;
    }

    public void unregisterJobRunner() {
        schedulerService.unregisterJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY));
    }

    public void registerJobRunner() {
        schedulerService.registerJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY), this);
        this.serviceRegisterJobRunner();
    }

    public void reloadJobRunner() {
        // Removing first clears the old schedule, so scheduling the same job ID again starts from
        // the current configuration.
        this.removeJobRunner();
        this.registerJobRunner();
    }

    public void removeJobRunner() {
        this.unscheduleAllJobs();
        this.unregisterJobRunner();
    }

    private void serviceRegisterJobRunner() {
        // With no job time configured, nothing is scheduled; the runner stays registered but never
        // fires.
        if (getCronExpression() == null) {
            return;
        }
        try {
            schedulerService.scheduleJob(JobId.of(JOB_ID),
                    JobConfig.forJobRunnerKey(JobRunnerKey.of(JOB_RUNNER_KEY))
                            .withRunMode(RunMode.RUN_LOCALLY)
                            .withParameters(new HashMap<>())
                            .withSchedule(Schedule.forCronExpression(getCronExpression())));
        } catch (SchedulerServiceException e) {
            // A scheduling failure is only logged and the method returns normally, so callers
            // cannot tell the job is missing.
            log.info("Cannot initialize Vacation Manager scheduler job! ", e);
        }
    }

    private String getCronExpression() {
        if (configurationService.getConfiguration().getJobTime() == null) {
            return null;
        }

        // Builds a Quartz-style cron of seconds, minutes, hour, day, month and weekday; a job time
        // of 2 gives "0 0 2 * * ?", which fires at 02:00 every day.
        return "0 0 " +
                configurationService.getConfiguration().getJobTime() +
                " * * ?";
    }

    @Nullable
    @Override
    public JobRunnerResponse runJob(JobRunnerRequest jobRunnerRequest) {
        // Success is returned whenever the update returns; an exception from the service
        // propagates out of runJob.
        recurringVacationTypeService.updateRecurringVacationsOnNewPeriod();
        return JobRunnerResponse.success();
    }

    public void unscheduleAllJobs() {
        // Every job under this runner key is unscheduled, not only the one with JOB_ID.
        List<JobDetails> allVMJobs = schedulerService.getJobsByJobRunnerKey(JobRunnerKey.of(JOB_RUNNER_KEY));
        for (JobDetails jobDetails : allVMJobs) {
            schedulerService.unscheduleJob(jobDetails.getJobId());
        }
    }

}
