package pl.com.tt.apdc.vacationmanager.meta.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * The recurrence of a vacation type's periods: the type and length of a period and the date a
 * period starts on. The start date is kept as a "yyyy-MM-dd" string for XML and JSON binding.
 * propOrder entries are the FIELD_ constants, so each must equal its field name.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = PeriodDefinitionBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        PeriodDefinitionBean.FIELD_TYPE,
        PeriodDefinitionBean.FIELD_VALUE,
        PeriodDefinitionBean.FIELD_START_DATE
})
public class PeriodDefinitionBean {

    public static final String BEAN_NAME = "PeriodDefinition";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_START_DATE = "startDate";

    private PeriodDefinitionValueType type;
    private Integer value;
    private String startDate;

    public PeriodDefinitionBean(PeriodDefinitionBean bean) {
        this.type = bean.getType();
        this.value = bean.getValue();
        this.startDate = bean.getStartDate();
    }

    /**
     * A null start date in the model stays null here.
     */
    public PeriodDefinitionBean(PeriodDefinitionModel model) {
        this.type = model.getType();
        this.value = model.getValue();
        this.startDate = model.getStartDate() == null ? null : DateConverter.toString(model.getStartDate());
    }
}
