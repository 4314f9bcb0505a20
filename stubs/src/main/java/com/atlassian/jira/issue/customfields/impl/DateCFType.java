// Stand-in for Jira's date picker custom field type. Values are Timestamps at the start of the day.
// Written from the plug-in's calls (the plug-in sends dates as "dd/MMMM/yy", e.g. "05/March/24").
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DateCFType extends AbstractCustomFieldType<Timestamp, Timestamp> {

    /**
     * Date picker formats ("05/March/24", "5/Mar/24") and ISO ("2024-03-05").
     */
    private static final List<DateTimeFormatter> FORMATS = Arrays.asList(
            formatter("d/MMMM/yy"), formatter("d/MMM/yy"), formatter("yyyy-MM-dd"));

    public DateCFType(GenericConfigManager genericConfigManager) {
        super(genericConfigManager);
    }

    @Override
    protected Timestamp getValueFromString(String value) {
        String text = value.trim();
        for (DateTimeFormatter format : FORMATS) {
            try {
                return Timestamp.valueOf(LocalDate.parse(text, format).atStartOfDay());
            } catch (DateTimeParseException e) {
                // try the next format
            }
        }
        throw new IllegalArgumentException("'" + value + "' is not a valid date");
    }

    static DateTimeFormatter formatter(String pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(Locale.US);
    }
}
