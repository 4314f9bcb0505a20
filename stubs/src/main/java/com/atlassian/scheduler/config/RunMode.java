// Stand-in for Atlassian's RunMode: where a job runs; this single-node host runs every job locally. Written from the plug-in's calls.
package com.atlassian.scheduler.config;

public enum RunMode {
    RUN_LOCALLY
}
