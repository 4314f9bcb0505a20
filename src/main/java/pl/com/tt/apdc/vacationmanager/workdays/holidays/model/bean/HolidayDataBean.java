/*
 * Carries one holiday across the REST layer as a flat record whose date is a string and whose
 * scheme is just an id. JAXB reads the fields directly in the fixed propOrder, and Lombok's @Data
 * generates the getters, setters, equals, hashCode and toString. Constructors fill the record from
 * a model or an entity. The LocalDate accessors convert the string date through DateConverter for
 * the model builder and for PATCH merging.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.HolidayDataModel;

@XmlRootElement(name = HolidayDataBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        HolidayDataBean.FIELD_ID,
        HolidayDataBean.FIELD_DATE,
        HolidayDataBean.FIELD_YEARLY,
        HolidayDataBean.FIELD_DESCRIPTION,
        HolidayDataBean.FIELD_HOLIDAY_SCHEME_ID
})
@Data
@NoArgsConstructor
public class HolidayDataBean {

    public static final String BEAN_NAME = "HolidayData";
    public static final String FIELD_ID = "id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_YEARLY = "yearly";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_HOLIDAY_SCHEME_ID = "holidaySchemeId";

    private Integer id;
    private String date;
    private Boolean yearly;
    private String description;
    private Integer holidaySchemeId;

    // A missing date or scheme in the model leaves the matching field null instead of failing.
    public HolidayDataBean(HolidayDataModel holidayDataModel) {
        this.id = holidayDataModel.getId();
        if (holidayDataModel.getDate() != null) {
            this.date = DateConverter.toString(holidayDataModel.getDate());
        }
        this.yearly = holidayDataModel.getYearly();
        this.description = holidayDataModel.getDescription();
        if (holidayDataModel.getHolidayScheme() != null) {
            this.holidaySchemeId = holidayDataModel.getHolidayScheme().getId();
        }
    }

    // Takes the scheme id from the linked entity's ID when one is present and otherwise leaves it
    // null.
    public HolidayDataBean(HolidayDataEntity holidayDataEntity) {
        this.id = holidayDataEntity.getID();
        this.date = DateConverter.toString(holidayDataEntity.getDate());
        this.yearly = holidayDataEntity.getYearly();
        this.description = holidayDataEntity.getDescription();
        if (holidayDataEntity.getHolidayScheme() != null) {
            this.holidaySchemeId = holidayDataEntity.getHolidayScheme().getID();
        }
    }

    // Parsing is left to DateConverter; the expected form is the one DateConverter.toString
    // writes.
    public LocalDate getLocalDate() {
        return DateConverter.stringToLocalDate(this.date);
    }

    // A null value clears the string date instead of being passed to DateConverter.
    public void setLocalDate(LocalDate localDate) {
        if (localDate == null) {
            this.date = null;
        } else {
            this.date = DateConverter.toString(localDate);
        }
    }
}
