/*
 * Converts between legacy Date values, java.time dates and text, and resolves every Date
 * conversion in the system default time zone. Most methods return null for null or blank input,
 * and the parsing methods also return null when the text does not match the pattern. The toString
 * overloads instead need a non-null argument.
 */
package pl.com.tt.apdc.vacationmanager.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class DateConverter {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public static LocalDate toLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        if (date == null) {
            return null;
        }
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public static Date toDate(LocalDate localDate) {
        if (localDate == null) {
            return null;
        }
        // Calendar.getInstance starts from the current instant in the default zone, so every field
        // is overwritten. Its month is zero-based, hence the minus one. Milliseconds are cleared
        // separately because the six-argument set leaves them untouched.
        Calendar cal = Calendar.getInstance();
        cal.set(localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth(), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Both parts are required: a missing time does not default to midnight but yields null.
     */
    public static Date toDate(LocalDate date, LocalTime time) {
        if(date == null || time == null) {
            return null;
        }
        LocalDateTime dateTime = LocalDateTime.of(date, time);
        return toDate(dateTime);
    }

    public static Date toDate(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static Date stringToDate(String dateString) {
        return toDate(stringToLocalDate(dateString, DATE_FORMAT));
    }

    public static Date stringToDate(String dateString, String format) {
        return toDate(stringToLocalDate(dateString, format));
    }

    public static LocalDate stringToLocalDate(String dateString) {
        return stringToLocalDate(dateString, DATE_FORMAT);
    }

    /**
     * format is a DateTimeFormatter pattern. An invalid pattern throws IllegalArgumentException
     * from ofPattern, which is not caught here, while text that fails to parse yields null.
     */
    public static LocalDate stringToLocalDate(String dateString, String format) {
        if(StringUtils.isBlank(dateString)) {
            return null;
        }
        try {
            final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(format);
            return LocalDate.parse(dateString, dateFormatter);
        }
        catch (DateTimeParseException ex) {
            return null;
        }
    }

    /**
     * Needs a non-null date, because the null returned by toLocalDate is dereferenced by the
     * LocalDate overload.
     */
    public static String toString(Date date) {
        return toString(toLocalDate(date));
    }

    /**
     * Pads month and day to two digits but not the year, so month 3 and day 5 print as 03 and 05,
     * matching DATE_FORMAT for four-digit years.
     */
    public static String toString(LocalDate date) {
        return date.getYear() + "-" +
            String.format("%02d", date.getMonthValue()) + "-" +
            String.format("%02d", date.getDayOfMonth());
    }

    /**
     * Only the minutes are padded: nine hours and five minutes print as 9:05, so the hour may have
     * a single digit.
     */
    public static String toString(LocalTime time) {
        return time.getHour() + ":" +
            String.format("%02d", time.getMinute());
    }

    public static String toString(LocalDateTime dateTime) {
        return toString(dateTime.toLocalDate()) + " " +
            toString(dateTime.toLocalTime());
    }

    /**
     * Expects DATE_TIME_FORMAT with a two-digit hour; blank or unparseable text gives null.
     */
    public static LocalDateTime stringToLocalDateTime(String dateString) {
        if(StringUtils.isBlank(dateString)) {
            return null;
        }
        try {
            final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(DATE_TIME_FORMAT);
            return LocalDateTime.parse(dateString, dateFormatter);
        }
        catch (DateTimeParseException ex) {
            return null;
        }
    }

    /**
     * The input must be in DATE_FORMAT and the output uses the given pattern; null is returned
     * when the input is blank or does not parse.
     */
    public static String reformatStringDate(String dateString, String format) {
        Optional<LocalDate> dateFromString = Optional.ofNullable(DateConverter.stringToLocalDate(dateString));
        return dateFromString.map(date -> DateTimeFormatter.ofPattern(format).format(date))
                .orElse(null);
    }
}
