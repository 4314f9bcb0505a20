/*
 * Carries the inputs and results of a period calculation as an XML root element called PeriodInfo.
 * Every date is held as a String, so XML binding and Lombok's generated accessors deal only with
 * text. The extra LocalDate getters and setters convert through DateConverter on each call.
 * Nothing is cached, so the string fields remain the single stored form.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * FIELD access makes JAXB bind the fields directly, so the LocalDate accessors below never become
 * extra elements. propOrder must name each field exactly, or binding fails.
 */
@XmlRootElement(name = "PeriodInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"periodType", "periodValue", "periodStartDate",
        "checkDate", "checkDatesCount", "startDate", "endDate", "futureStartDates",
        "futureEndDates", "pastStartDates", "pastEndDates" })
@Data

public class PeriodInfoBean {
    public static final String BEAN_NAME = "PeriodInfo";
    public static final String FIELD_PERIOD_TYPE = "periodType";
    public static final String FIELD_PERIOD_VALUE = "periodValue";
    public static final String FIELD_PERIOD_START_DATE = "periodStartDate";
    public static final String FIELD_CHECK_DATE = "checkDate";
    public static final String FIELD_RESULT_START_DATE = "resultStartDate";
    public static final String FIELD_RESULT_END_DATE = "resultEndDate";

    private PeriodDefinitionValueType periodType;
    private Integer periodValue;
    // Stored as text in DateConverter's format. Use setPeriodStartLocalDate to write a LocalDate
    // so the format stays consistent.
    private String periodStartDate;
    private String checkDate;
    private Integer checkDatesCount;
    private String startDate;
    private String endDate;
    private List<String> futureStartDates;
    private List<String> futureEndDates;
    private List<String> pastStartDates;
    private List<String> pastEndDates;

    // Parses the stored string on every call, so a later change to periodStartDate is reflected
    // immediately.
    public LocalDate getPeriodStartLocalDate() {
        return DateConverter.stringToLocalDate(periodStartDate);
    }

    // Overwrites the string form, so the plain getPeriodStartDate then returns DateConverter's
    // formatted text.
    public void setPeriodStartLocalDate(LocalDate periodStartLocalDate) {
        this.periodStartDate = DateConverter.toString(periodStartLocalDate);
    }

    public LocalDate getCheckLocalDate() {
        return DateConverter.stringToLocalDate(checkDate);
    }

    public void setCheckLocalDate(LocalDate checkLocalDate) {
        this.checkDate = DateConverter.toString(checkLocalDate);
    }

    public LocalDate getStartLocalDate() {
        return DateConverter.stringToLocalDate(startDate);
    }

    public void setStartLocalDate(LocalDate startLocalDate) {
        this.startDate = DateConverter.toString(startLocalDate);
    }

    public LocalDate getEndLocalDate() {
        return DateConverter.stringToLocalDate(endDate);
    }

    public void setEndLocalDate(LocalDate endLocalDate) {
        this.endDate = DateConverter.toString(endLocalDate);
    }

    // Builds a fresh list on each call, so adding to the returned list does not change the bean.
    // If futureStartDates is null, calling stream() on it throws NullPointerException.
    public List<LocalDate> getFutureStartLocalDates() {
        return futureStartDates.stream()
                .map(stringDate -> DateConverter.stringToLocalDate(stringDate))
                .collect(Collectors.toList());
    }

    // Replaces the stored list with newly formatted strings in the same order; a three-date input
    // gives a three-string list. A null argument throws NullPointerException.
    public void setFutureStartLocalDates(List<LocalDate> futureStartLocalDates) {
        this.futureStartDates = futureStartLocalDates.stream()
                .map(localDate -> DateConverter.toString(localDate))
                .collect(Collectors.toList());
    }

    public List<LocalDate> getFutureEndLocalDates() {
        return futureEndDates.stream()
                .map(stringDate -> DateConverter.stringToLocalDate(stringDate))
                .collect(Collectors.toList());
    }

    public void setFutureEndLocalDates(List<LocalDate> futureEndLocalDates) {
        this.futureEndDates = futureEndLocalDates.stream()
                .map(localDate -> DateConverter.toString(localDate))
                .collect(Collectors.toList());
    }

    // Works like the future-date getters: each stored string is converted in order into a new
    // list.
    public List<LocalDate> getPastStartLocalDates() {
        return pastStartDates.stream()
                .map(stringDate -> DateConverter.stringToLocalDate(stringDate))
                .collect(Collectors.toList());
    }

    public void setPastStartLocalDates(List<LocalDate> pastStartLocalDates) {
        this.pastStartDates = pastStartLocalDates.stream()
                .map(localDate -> DateConverter.toString(localDate))
                .collect(Collectors.toList());
    }

    public List<LocalDate> getPastEndLocalDates() {
        return pastEndDates.stream()
                .map(stringDate -> DateConverter.stringToLocalDate(stringDate))
                .collect(Collectors.toList());
    }

    // Works like the other list setters: the previous pastEndDates list is discarded, not merged.
    public void setPastEndLocalDates(List<LocalDate> pastEndLocalDates) {
        this.pastEndDates = pastEndLocalDates.stream()
                .map(localDate -> DateConverter.toString(localDate))
                .collect(Collectors.toList());
    }
}
