/*
 * Carries a vacation-info query that JAXB binds straight into its fields: the issue, vacation
 * type, a selected date range kept as raw strings, the reporter, the period type, and a requested
 * amount given as minutes or as a half day. Because binding writes the fields directly, the
 * getters serve only callers. The two date getters turn blank text into an empty Optional, so
 * callers need not test for null or whitespace themselves.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;

/**
 * propOrder must name every bound field exactly. Renaming, adding or removing a field without
 * updating this list makes JAXB reject the class when its context is built.
 */
@XmlRootElement(name = "VacationInfoRequestBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
        propOrder = {"issueId", "vacationTypeId", "selectedStartDate", "selectedEndDate", "reporter", "periodType", "requestedMinutes", "requestedHalfDay"})
public class VacationInfoRequestBean {
    private Long issueId;
    private Integer vacationTypeId;
    private String selectedStartDate;
    private String selectedEndDate;
    private String reporter;
    private PeriodType periodType;
    private Integer requestedMinutes;
    private HalfDayType requestedHalfDay;

    public VacationInfoRequestBean() {
    }

    // Returns empty for null, empty or whitespace-only text, so "   " gives empty. Any other value
    // is returned unchanged, surrounding spaces included, so trimming and date parsing are left to
    // the caller.
    public Optional<String> getSelectedStartDate() {
        if (StringUtils.isBlank(selectedStartDate)) {
            return Optional.empty();
        }
        return Optional.of(selectedStartDate);
    }

    // Same blank-to-empty rule as the start date, applied to the end of the selected range.
    public Optional<String> getSelectedEndDate() {
        if (StringUtils.isBlank(selectedEndDate)) {
            return Optional.empty();
        }
        return Optional.of(selectedEndDate);
    }

    public void setIssueId(Long issueId) {
        this.issueId = issueId;
    }

    public void setVacationTypeId(Integer vacationTypeId) {
        this.vacationTypeId = vacationTypeId;
    }

    public void setSelectedStartDate(String selectedStartDate) {
        this.selectedStartDate = selectedStartDate;
    }

    public void setSelectedEndDate(String selectedEndDate) {
        this.selectedEndDate = selectedEndDate;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public void setPeriodType(PeriodType periodType) {
        this.periodType = periodType;
    }

    public void setRequestedMinutes(Integer requestedMinutes) {
        this.requestedMinutes = requestedMinutes;
    }

    public void setRequestedHalfDay(HalfDayType requestedHalfDay) {
        this.requestedHalfDay = requestedHalfDay;
    }

    public Long getIssueId() {
        return issueId;
    }

    public Integer getVacationTypeId() {
        return vacationTypeId;
    }

    public String getReporter() {
        return reporter;
    }

    public PeriodType getPeriodType() {
        return periodType;
    }

    public Integer getRequestedMinutes() {
        return requestedMinutes;
    }

    public HalfDayType getRequestedHalfDay() {
        return requestedHalfDay;
    }
}
