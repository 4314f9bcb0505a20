package pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean;

import java.time.DayOfWeek;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

import pl.com.tt.apdc.vacationmanager.workdays.workweek.db.entity.WorkweekSchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;

/**
 * JSON form of a workweek scheme. The no-argument constructor leaves every field null, so a
 * request body that omits a field can be told apart from one that sends it.
 */
@XmlRootElement(name = WorkweekSchemeBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        WorkweekSchemeBean.FIELD_ID,
        WorkweekSchemeBean.FIELD_NAME,
        WorkweekSchemeBean.FIELD_WORKWEEK_MINUTES,
        WorkweekSchemeBean.FIELD_TYPE
})
@Data
@NoArgsConstructor
public class WorkweekSchemeBean {

    public static final String BEAN_NAME = "WorkweekScheme";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_WORKWEEK_MINUTES = "workweekMinutes";
    public static final String FIELD_TYPE = "type";

    private Integer id;
    private String name;
    private Map<DayOfWeek, Integer> workweekMinutes;
    private WorkweekSchemeType type;

    // The model hands out a copy of its minutes, so changes to this bean do not reach the model.
    public WorkweekSchemeBean(WorkweekSchemeModel workweekSchemeModel) {
        this.id = workweekSchemeModel.getId();
        this.name = workweekSchemeModel.getName();
        this.workweekMinutes = workweekSchemeModel.getWorkweekMinutes();
        this.type = workweekSchemeModel.getType();
    }

    // Every day of the week gets an entry, Monday to Sunday.
    public WorkweekSchemeBean(WorkweekSchemeEntity workweekSchemeEntity) {
        this.id = workweekSchemeEntity.getID();
        this.name = workweekSchemeEntity.getName();
        this.workweekMinutes = new EnumMap<>(DayOfWeek.class);
        this.workweekMinutes.put(DayOfWeek.MONDAY, workweekSchemeEntity.getMondayWorkMinutes());
        this.workweekMinutes.put(DayOfWeek.TUESDAY, workweekSchemeEntity.getTuesdayWorkMinutes());
        this.workweekMinutes.put(DayOfWeek.WEDNESDAY, workweekSchemeEntity.getWednesdayWorkMinutes());
        this.workweekMinutes.put(DayOfWeek.THURSDAY, workweekSchemeEntity.getThursdayWorkMinutes());
        this.workweekMinutes.put(DayOfWeek.FRIDAY, workweekSchemeEntity.getFridayWorkMinutes());
        this.workweekMinutes.put(DayOfWeek.SATURDAY, workweekSchemeEntity.getSaturdayWorkMinutes());
        this.workweekMinutes.put(DayOfWeek.SUNDAY, workweekSchemeEntity.getSundayWorkMinutes());
        this.type = workweekSchemeEntity.getType();
    }

    /**
     * Unboxing throws NullPointerException when the minutes are null or the day has no entry.
     */
    public int getWorkMinutes(final DayOfWeek dayOfWeek) {
        return workweekMinutes.get(dayOfWeek);
    }
}
