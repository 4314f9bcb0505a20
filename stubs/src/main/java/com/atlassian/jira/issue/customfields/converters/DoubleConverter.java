// Stand-in for Jira's DoubleConverter: turns input strings into numbers for number custom field
// types. Written from the plug-in's calls.
package com.atlassian.jira.issue.customfields.converters;

import javax.inject.Named;

@Named
public class DoubleConverter {

    public DoubleConverter() {
    }

    /**
     * Null or blank gives null; "90" and "90.0" give 90.0. Throws IllegalArgumentException
     * (NumberFormatException) for anything else.
     */
    public Double getDouble(String string) {
        if (string == null || string.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(string.trim());
        } catch (NumberFormatException e) {
            throw new NumberFormatException("'" + string + "' is not a valid number");
        }
    }
}
