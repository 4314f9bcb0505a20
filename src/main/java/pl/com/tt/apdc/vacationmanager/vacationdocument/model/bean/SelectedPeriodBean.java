package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;

/**
 * The fields every kind of selected period has: its type and its start and end, as dates
 * ("yyyy-MM-dd") and as date-times ("yyyy-MM-dd H:mm"). Each period type has its own subclass,
 * made by SelectedPeriodBeanFactory, which adds that type's length.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({SelectedPeriodDailyBean.class, SelectedPeriodHalfDailyBean.class, SelectedPeriodHourlyBean.class})
@Data
@NoArgsConstructor
public abstract class SelectedPeriodBean {

    private PeriodType type;
    private String startDate;
    private String endDate;
    private String startDateTime;
    private String endDateTime;

    public SelectedPeriodBean(SelectedPeriodModel selectedPeriodModel) {
        this.type = selectedPeriodModel.getType();
        this.startDate = DateConverter.toString(selectedPeriodModel.getStartDate());
        this.endDate = DateConverter.toString(selectedPeriodModel.getEndDate());
        this.startDateTime = DateConverter.toString(selectedPeriodModel.getStartDateTime());
        this.endDateTime = DateConverter.toString(selectedPeriodModel.getEndDateTime());
    }
}
