// Stand-in for Jira's PagerFilter: which page of search results to return. Written from the plug-in's calls.
package com.atlassian.jira.web.bean;

public class PagerFilter {
    private final int start;
    private final int max;

    public PagerFilter(int start, int max) {
        this.start = start;
        this.max = max;
    }

    /** All results from the first one. */
    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter(0, -1);
    }

    public int getStart() {
        return start;
    }

    /** Most results to return; negative means no limit. */
    public int getMax() {
        return max;
    }
}
