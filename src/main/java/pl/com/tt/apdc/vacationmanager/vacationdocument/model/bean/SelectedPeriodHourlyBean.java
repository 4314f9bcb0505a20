/*
 * Holds an hourly selected period for XML binding, adding the period's length in minutes to the
 * base bean's data.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;

@XmlRootElement(name = "SelectedPeriodHourlyBean")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class SelectedPeriodHourlyBean extends SelectedPeriodBean {

    /**
     * The Lombok equals and hashCode use callSuper = false, so they compare only this field. Two
     * beans with equal minutes are equal even if their base-bean data differs.
     */
    private int minutes;

    public SelectedPeriodHourlyBean(SelectedPeriodHourlyModel usedPeriodModel) {
        super(usedPeriodModel);
        minutes = usedPeriodModel.getMinutes();
    }

}
