// Stand-in for Atlassian's JobConfig: which runner a job runs, how, with what parameters and when. Each with...
// returns a new config. Written from the plug-in's calls.
package com.atlassian.scheduler.config;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class JobConfig {

    private final JobRunnerKey jobRunnerKey;
    private final RunMode runMode;
    private final Map<String, Serializable> parameters;
    private final Schedule schedule;

    private JobConfig(JobRunnerKey jobRunnerKey, RunMode runMode, Map<String, Serializable> parameters,
                      Schedule schedule) {
        this.jobRunnerKey = jobRunnerKey;
        this.runMode = runMode;
        this.parameters = parameters;
        this.schedule = schedule;
    }

    public static JobConfig forJobRunnerKey(JobRunnerKey jobRunnerKey) {
        // In this stub a new config defaults to RUN_LOCALLY and a null schedule, unlike
        // Atlassian's JobConfig, which defaults to running once per cluster, once and at once.
        return new JobConfig(jobRunnerKey, RunMode.RUN_LOCALLY, Collections.<String, Serializable>emptyMap(), null);
    }

    public JobConfig withRunMode(RunMode newRunMode) {
        return new JobConfig(jobRunnerKey, newRunMode, parameters, schedule);
    }

    public JobConfig withParameters(Map<String, Serializable> newParameters) {
        return new JobConfig(jobRunnerKey, runMode,
                Collections.unmodifiableMap(new HashMap<>(newParameters)), schedule);
    }

    public JobConfig withSchedule(Schedule newSchedule) {
        return new JobConfig(jobRunnerKey, runMode, parameters, newSchedule);
    }

    public JobRunnerKey getJobRunnerKey() {
        return jobRunnerKey;
    }

    public Schedule getSchedule() {
        return schedule;
    }
}
