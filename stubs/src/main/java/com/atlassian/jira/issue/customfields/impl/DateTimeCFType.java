// Stand-in for Jira's date time custom field type. Values are Timestamps. Written from the plug-in's
// calls (the plug-in sends date times as "dd/MMMM/yy h:mm a", e.g. "05/March/24 2:30 PM").
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;

public class DateTimeCFType extends AbstractCustomFieldType<Timestamp, Timestamp> {

    /**
     * Date time picker formats ("05/March/24 2:30 PM", "5/Mar/24 2:30 PM") and ISO
     * ("2024-03-05 14:30", "2024-03-05T14:30", with optional seconds).
     */
    private static final List<DateTimeFormatter> FORMATS = Arrays.asList(
            DateCFType.formatter("d/MMMM/yy h:mm a"), DateCFType.formatter("d/MMM/yy h:mm a"),
            DateCFType.formatter("yyyy-MM-dd HH:mm[:ss]"), DateCFType.formatter("yyyy-MM-dd'T'HH:mm[:ss]"));

    public DateTimeCFType(GenericConfigManager genericConfigManager) {
        super(genericConfigManager);
    }

    @Override
    protected Timestamp getValueFromString(String value) {
        String text = value.trim();
        for (DateTimeFormatter format : FORMATS) {
            try {
                return Timestamp.valueOf(LocalDateTime.parse(text, format));
            } catch (DateTimeParseException e) {
                // try the next format
            }
        }
        throw new IllegalArgumentException("'" + value + "' is not a valid date time");
    }
}
