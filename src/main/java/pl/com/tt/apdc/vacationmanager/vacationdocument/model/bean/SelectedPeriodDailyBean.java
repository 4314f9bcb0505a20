/*
 * Holds a daily selected period for XML binding, adding the number of calendar days covered to the
 * base bean's data.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import java.time.temporal.ChronoUnit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodDailyModel;

@XmlRootElement(name = "SelectedPeriodDailyBean")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
public class SelectedPeriodDailyBean extends SelectedPeriodBean {

    /**
     * A same-day period gives 0 + 1 = 1. Monday to Friday of one week gives 4 + 1 = 5. An end date
     * one day before the start gives -1 + 1 = 0.
     */
    private long days;

    public SelectedPeriodDailyBean(SelectedPeriodDailyModel usedPeriodModel) {
        super(usedPeriodModel);
        // inclusive of both start and end date
        days = ChronoUnit.DAYS.between(usedPeriodModel.getStartDate(), usedPeriodModel.getEndDate()) + 1L;
    }

}
