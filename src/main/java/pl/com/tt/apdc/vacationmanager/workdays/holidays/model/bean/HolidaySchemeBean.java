/*
 * Carries a holiday scheme as JAXB-annotated JSON: its id, its name and, when built with them, its
 * holidays converted to HolidayDataBean. The public name constants supply the root element name
 * and the propOrder entries. Changing a constant therefore changes the serialized names or their
 * order.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidaySchemeModel;

@XmlRootElement(name = HolidaySchemeBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        HolidaySchemeBean.FIELD_ID,
        HolidaySchemeBean.FIELD_NAME,
        HolidaySchemeBean.FIELD_HOLIDAYS
})
@Data
@NoArgsConstructor
public class HolidaySchemeBean {

    // Annotation values must be compile-time constants, which is why these names are static final
    // Strings.
    public static final String BEAN_NAME = "HolidayScheme";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_HOLIDAYS = "holidays";

    private Integer id;
    private String name;
    // Filled only by the constructor that takes the scheme's holidays; null otherwise.
    private List<HolidayDataBean> holidays;

    public HolidaySchemeBean(HolidaySchemeModel holidaySchemeModel) {
        this.id = holidaySchemeModel.getId();
        this.name = holidaySchemeModel.getName();
    }

    // The holiday list must be non-null. An empty list gives an empty holidays list, not null.
    // Each model goes through the HolidayDataBean constructor, and the list keeps its order.
    public HolidaySchemeBean(HolidaySchemeModel holidaySchemeModel, List<HolidayDataModel> holidays) {
        this(holidaySchemeModel);
        this.holidays = holidays.stream()
                .map(HolidayDataBean::new)
                .collect(Collectors.toList());
    }
}
