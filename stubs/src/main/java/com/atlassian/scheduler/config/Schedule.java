// Stand-in for Atlassian's Schedule: when a job runs: a cron expression of six fields (seconds first).
// Written from the plug-in's calls.
package com.atlassian.scheduler.config;

public final class Schedule {

    private final String cronExpression;

    private Schedule(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public static Schedule forCronExpression(String cronExpression) {
        return new Schedule(cronExpression);
    }

    public String getCronExpression() {
        return cronExpression;
    }

    @Override
    public String toString() {
        return "cron " + cronExpression;
    }
}
