// Stand-in for Jira's SystemSearchConstants: search constants of the system fields. Written from the plug-in's calls.
package com.atlassian.jira.issue.search.constants;

public final class SystemSearchConstants {
    private static final CommentsFieldSearchConstants COMMENTS = new CommentsFieldSearchConstants();

    private SystemSearchConstants() {
    }

    public static CommentsFieldSearchConstants forComments() {
        return COMMENTS;
    }
}
