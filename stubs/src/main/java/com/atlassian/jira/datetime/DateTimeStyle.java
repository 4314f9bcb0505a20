// Stand-in for Jira's DateTimeStyle: the styles a date can be shown in, each with its pattern and, for the
// pickers, the pattern used when the ISO 8601 picker option is on. Written from the plug-in's calls.
package com.atlassian.jira.datetime;

public enum DateTimeStyle {
    DATE("dd/MMM/yy", "dd/MMM/yy"),
    TIME("h:mm a", "h:mm a"),
    DATE_PICKER("d/MMM/yy", "yyyy-MM-dd"),
    DATE_TIME_PICKER("d/MMM/yy h:mm a", "yyyy-MM-dd HH:mm");

    private final String pattern;
    private final String isoPattern;

    DateTimeStyle(String pattern, String isoPattern) {
        this.pattern = pattern;
        this.isoPattern = isoPattern;
    }

    /**
     * The java.text.SimpleDateFormat pattern of this style.
     */
    public String getPattern(boolean isoPicker) {
        return isoPicker ? isoPattern : pattern;
    }
}
