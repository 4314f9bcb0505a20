// Stand-in for Atlassian's SchedulerService: keeps job runners and scheduled jobs in memory and runs each job on
// its cron (Spring's CronExpression) on a background timer thread. Host hooks: runJobNow(JobId), shutdown().
// Written from the plug-in's calls.
package com.atlassian.scheduler;

import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.status.JobDetails;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.support.CronExpression;

@Named
public class SchedulerService {

    private static final Logger log = LoggerFactory.getLogger(SchedulerService.class);

    private final Map<JobRunnerKey, JobRunner> jobRunners = new ConcurrentHashMap<>();
    private final Map<JobId, ScheduledJob> jobs = new LinkedHashMap<>();
    private ScheduledExecutorService timer;

    public SchedulerService() {
    }

    public void registerJobRunner(JobRunnerKey jobRunnerKey, JobRunner jobRunner) {
        jobRunners.put(jobRunnerKey, jobRunner);
    }

    /**
     * The runner's jobs stay scheduled; a run finding no runner is skipped.
     */
    public void unregisterJobRunner(JobRunnerKey jobRunnerKey) {
        jobRunners.remove(jobRunnerKey);
    }

    /**
     * Schedules the job on the cron of its config, replacing a job with the same id.
     *
     * @throws SchedulerServiceException when the config has no valid cron schedule
     */
    public synchronized void scheduleJob(JobId jobId, JobConfig jobConfig) throws SchedulerServiceException {
        if (jobConfig.getSchedule() == null || jobConfig.getSchedule().getCronExpression() == null) {
            throw new SchedulerServiceException("Job " + jobId + " has no cron schedule");
        }
        CronExpression cron;
        try {
            cron = CronExpression.parse(jobConfig.getSchedule().getCronExpression());
        } catch (IllegalArgumentException e) {
            throw new SchedulerServiceException("Invalid cron expression for job " + jobId + ": "
                    + jobConfig.getSchedule().getCronExpression(), e);
        }
        unscheduleJob(jobId);
        ScheduledJob job = new ScheduledJob(jobId, jobConfig, cron);
        jobs.put(jobId, job);
        planNextRun(job);
    }

    public synchronized void unscheduleJob(JobId jobId) {
        ScheduledJob job = jobs.remove(jobId);
        if (job != null && job.future != null) {
            job.future.cancel(false);
        }
    }

    public synchronized List<JobDetails> getJobsByJobRunnerKey(JobRunnerKey jobRunnerKey) {
        List<JobDetails> details = new ArrayList<>();
        for (ScheduledJob job : jobs.values()) {
            if (job.config.getJobRunnerKey().equals(jobRunnerKey)) {
                details.add(new JobDetails(job.id));
            }
        }
        return details;
    }

    /**
     * Host hook: runs the scheduled job now, on the calling thread, and answers its runner's response; its
     * cron schedule is not changed. What the runner throws reaches the caller.
     *
     * @throws IllegalArgumentException when no such job is scheduled
     * @throws IllegalStateException when the job's runner is not registered
     */
    public JobRunnerResponse runJobNow(JobId jobId) {
        JobConfig config;
        synchronized (this) {
            ScheduledJob job = jobs.get(jobId);
            if (job == null) {
                throw new IllegalArgumentException("No job scheduled with id " + jobId);
            }
            config = job.config;
        }
        JobRunner runner = jobRunners.get(config.getJobRunnerKey());
        if (runner == null) {
            throw new IllegalStateException("No job runner registered for " + config.getJobRunnerKey());
        }
        return runner.runJob(new JobRunnerRequest());
    }

    /**
     * Host hook: stops the timer; scheduled jobs no longer run on their own.
     */
    public synchronized void shutdown() {
        for (ScheduledJob job : jobs.values()) {
            if (job.future != null) {
                job.future.cancel(false);
            }
        }
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    private synchronized void planNextRun(ScheduledJob job) {
        if (jobs.get(job.id) != job) {
            return;
        }
        ZonedDateTime next = job.cron.next(ZonedDateTime.now());
        if (next == null) {
            job.future = null;
            return;
        }
        long delay = Math.max(0, next.toInstant().toEpochMilli() - System.currentTimeMillis());
        job.future = timer().schedule(() -> runScheduled(job), delay, TimeUnit.MILLISECONDS);
    }

    private void runScheduled(ScheduledJob job) {
        JobRunner runner = jobRunners.get(job.config.getJobRunnerKey());
        if (runner == null) {
            log.warn("Job {} skipped: no job runner registered for {}", job.id, job.config.getJobRunnerKey());
        } else {
            try {
                JobRunnerResponse response = runner.runJob(new JobRunnerRequest());
                log.info("Job {} finished: {}", job.id, response);
            } catch (RuntimeException e) {
                log.error("Job {} failed", job.id, e);
            }
        }
        planNextRun(job);
    }

    private ScheduledExecutorService timer() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "scheduler-service");
                thread.setDaemon(true);
                return thread;
            });
        }
        return timer;
    }

    private static final class ScheduledJob {

        private final JobId id;
        private final JobConfig config;
        private final CronExpression cron;
        private ScheduledFuture<?> future;

        private ScheduledJob(JobId id, JobConfig config, CronExpression cron) {
            this.id = id;
            this.config = config;
            this.cron = cron;
        }
    }
}
