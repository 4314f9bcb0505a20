// Stand-in for Atlassian's JobRunnerKey: the key a job runner is registered under. Written from the plug-in's calls.
package com.atlassian.scheduler.config;

import java.util.Objects;

public final class JobRunnerKey {

    private final String key;

    private JobRunnerKey(String key) {
        this.key = key;
    }

    public static JobRunnerKey of(String key) {
        return new JobRunnerKey(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JobRunnerKey && Objects.equals(key, ((JobRunnerKey) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
