// Stand-in for Jira's WarningCollection: the warnings of a service call that still worked. Written from the plug-in's calls.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;

public class WarningCollection {

    private final Collection<String> warnings = new ArrayList<>();

    public Collection<String> getWarnings() {
        return warnings;
    }
}
