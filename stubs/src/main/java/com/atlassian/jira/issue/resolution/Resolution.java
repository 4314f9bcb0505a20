// Stand-in for Jira's Resolution: a resolution kept by ResolutionManager. Written from the plug-in's calls.
package com.atlassian.jira.issue.resolution;

import com.atlassian.jira.issue.IssueConstant;

public class Resolution extends IssueConstant {

    public Resolution(String id, String name, String description) {
        super(id, name, description);
    }
}
