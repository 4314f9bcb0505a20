// Stand-in for Atlassian's JobRunnerRequest: a runner is asked to run its job with it; the plug-in's runner reads
// nothing from it. Written from the plug-in's calls.
package com.atlassian.scheduler;

public final class JobRunnerRequest {
}
