/*
 * Holds the vacation balance answer returned for one reporter and period, which JAXB serializes
 * from its fields in the propOrder sequence while Lombok generates the accessors, equals, hashCode
 * and toString. populateFrom copies the balance figures from a UserVacationKindInfo and converts
 * the day counts to Double. The remaining fields, such as validation, reporter, period bounds,
 * selected, remaining and this-issue amounts, are filled separately through the generated setters.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationKindInfo;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
@Data
@XmlRootElement(name = "VacationInfoResponseBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
        propOrder = {"validation", "reporter", "periodStart", "periodEnd", "entitledDays", "leftoverDays", "availableDays", "usedDays", "usedMinutes", "reservedDays", "usedByThisIssueDays", "selectedDays", "selectedMinutes", "availableMinutes", "remainingMinutes"})
public class VacationInfoResponseBean {
    private String validation;
    private String reporter;
    private String periodStart;
    private String periodEnd;
    private Double entitledDays;
    private Double leftoverDays;

    private Double availableDays;

    private Double usedDays;

    //for hourly vacations
    private Integer usedMinutes;

    private Double reservedDays;
    private Double usedByThisIssueDays;
    private Double selectedDays;
    private Integer selectedMinutes;
    private Integer availableMinutes;
    private Integer remainingMinutes;

    // Overwrites only seven balance fields and leaves all others as they were. The carry-over
    // figure lands in leftoverDays. Each day count is dereferenced through doubleValue, so a null
    // there throws NullPointerException, while the two minute values are copied without
    // conversion.
    public void populateFrom(UserVacationKindInfo vacationKindInfo) {
        entitledDays = vacationKindInfo.getEntitledDays().doubleValue();
        leftoverDays = vacationKindInfo.getCarryOverDays().doubleValue();
        availableDays = vacationKindInfo.getAvailableDays().doubleValue();
        usedDays = vacationKindInfo.getUsedDays().doubleValue();
        reservedDays = vacationKindInfo.getReservedDays().doubleValue();
        availableMinutes = vacationKindInfo.getAvailableMinutes();
        usedMinutes = vacationKindInfo.getUsedMinutes();
    }
}
