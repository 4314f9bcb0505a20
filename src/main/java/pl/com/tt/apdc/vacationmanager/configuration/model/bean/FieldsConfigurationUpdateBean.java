/*
 * Holds a set of custom field ids, one per vacation attribute, plus a data-migration flag, and
 * binds them to and from an XML element named FieldsConfigurationUpdate. JAXB reads and writes the
 * private fields directly because of field access, so the Lombok getters and setters serve Java
 * callers only. Lombok also builds equals, hashCode and toString over every field.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * An empty type name makes the type anonymous, and propOrder fixes the element order in marshalled
 * XML. Each propOrder entry must equal a field name exactly, or JAXB rejects the class when its
 * context is created.
 */
@XmlRootElement(name = "FieldsConfigurationUpdate")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    FieldsConfigurationUpdateBean.FIELD_CHART_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_TEAMS_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_PERIOD_TYPE_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_START_DATE_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_START_DATE_TIME_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_END_DATE_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_END_TIME_MINUTES_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_HALF_DAY_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_SUPERVISOR_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_SUBSTITUTE_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_USED_VACATION_DAYS_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_USED_VACATION_MINUTES_CUSTOM_FIELD_ID,
    FieldsConfigurationUpdateBean.FIELD_MIGRATE_DATA
})
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class FieldsConfigurationUpdateBean
{
    // Matches the root element name given in the annotation above.
    public static final String BEAN_NAME = "FieldsConfigurationUpdate";
    // These are compile-time constants, which is what lets propOrder refer to them. Renaming a
    // field means changing its constant too.
    public static final String FIELD_CHART_CUSTOM_FIELD_ID = "chartCustomFieldId";
    public static final String FIELD_TEAMS_CUSTOM_FIELD_ID = "teamsCustomFieldId";
    public static final String FIELD_PERIOD_TYPE_CUSTOM_FIELD_ID = "periodTypeCustomFieldId";
    public static final String FIELD_START_DATE_CUSTOM_FIELD_ID = "startDateCustomFieldId";
    public static final String FIELD_START_DATE_TIME_CUSTOM_FIELD_ID = "startDateTimeCustomFieldId";
    public static final String FIELD_END_DATE_CUSTOM_FIELD_ID = "endDateCustomFieldId";
    public static final String FIELD_END_TIME_MINUTES_CUSTOM_FIELD_ID = "endTimeMinutesCustomFieldId";
    public static final String FIELD_HALF_DAY_CUSTOM_FIELD_ID = "halfDayCustomFieldId";
    public static final String FIELD_SUPERVISOR_CUSTOM_FIELD_ID = "supervisorCustomFieldId";
    public static final String FIELD_SUBSTITUTE_CUSTOM_FIELD_ID = "substituteCustomFieldId";
    public static final String FIELD_USED_VACATION_DAYS_CUSTOM_FIELD_ID = "usedVacationDaysCustomFieldId";
    public static final String FIELD_USED_VACATION_MINUTES_CUSTOM_FIELD_ID = "usedVacationMinutesCustomFieldId";
    public static final String FIELD_MIGRATE_DATA = "migrateData";

    // All fields use wrapper types, so an omitted element unmarshals as null rather than 0.
    // Callers can then tell an unset id apart from a real value.
    private Long chartCustomFieldId;
    private Long teamsCustomFieldId;
    private Long periodTypeCustomFieldId;
    private Long startDateCustomFieldId;
    private Long startDateTimeCustomFieldId;
    private Long endDateCustomFieldId;
    private Long endTimeMinutesCustomFieldId;
    private Long halfDayCustomFieldId;
    private Long supervisorCustomFieldId;
    private Long substituteCustomFieldId;
    private Long usedVacationDaysCustomFieldId;
    private Long usedVacationMinutesCustomFieldId;
    // This can be true, false or null when the element is missing, so readers must handle all
    // three cases.
    private Boolean migrateData;
}
