// Stand-in for Jira's StatusCategory: the category (to do, in progress, done) of a status. Written from the plug-in's calls.
package com.atlassian.jira.issue.status.category;

public interface StatusCategory {
}
