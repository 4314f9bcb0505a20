// Stand-in for Jira's DateFieldFormat: reads dates written in the date picker format (DateTimeStyle.DATE_PICKER,
// ISO "yyyy-MM-dd" when the ISO 8601 picker option is on). Written from the plug-in's calls.
package com.atlassian.jira.util;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeStyle;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Named;

@Named
public class DateFieldFormat {

    private final ApplicationProperties applicationProperties;

    public DateFieldFormat(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public boolean isParseable(String text) {
        return parse(text) != null;
    }

    /**
     * @throws IllegalArgumentException when the text is not a date in the picker format
     */
    public Date parseDatePicker(String text) {
        Date date = parse(text);
        if (date == null) {
            throw new IllegalArgumentException("Not a date in the format "
                    + DateTimeStyle.DATE_PICKER.getPattern(isIso()) + ": " + text);
        }
        return date;
    }

    private Date parse(String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DateTimeStyle.DATE_PICKER.getPattern(isIso()), Locale.ENGLISH);
        format.setLenient(false);
        String trimmed = text.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(trimmed, position);
        return date != null && position.getIndex() == trimmed.length() ? date : null;
    }

    private boolean isIso() {
        return applicationProperties.getOption(ApplicationProperties.DATE_PICKER_ISO);
    }
}
