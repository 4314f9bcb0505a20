/*
 * Holds a half-day selected period for XML binding, adding to the base bean's data which half of
 * the day was chosen.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.HalfDayType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHalfDailyModel;

@XmlRootElement(name = "SelectedPeriodHalfDailyBean")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class SelectedPeriodHalfDailyBean extends SelectedPeriodBean {

    /**
     * The Lombok all-arguments constructor sets only this field and leaves the base bean's data
     * unset. The model constructor below fills both. The no-argument constructor leaves this field
     * null.
     */
    private HalfDayType halfDayType;

    public SelectedPeriodHalfDailyBean(SelectedPeriodHalfDailyModel usedPeriodModel) {
        super(usedPeriodModel);
        halfDayType = usedPeriodModel.getHalfDayType();
    }

}
