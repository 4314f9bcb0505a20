// Stand-in for Jira's BuildUtilsInfo: the version of the host, a Jira 8 version. Written from the plug-in's calls.
package com.atlassian.jira.util;

import javax.inject.Named;

@Named
public class BuildUtilsInfo {

    private static final int[] VERSION_NUMBERS = {8, 20, 0};

    public BuildUtilsInfo() {
    }

    public int[] getVersionNumbers() {
        return VERSION_NUMBERS.clone();
    }
}
