package pl.com.tt.apdc.vacationmanager.meta.enums;

/**
 * Unit in which PeriodDefinitionModel counts its period value.
 */
public enum PeriodDefinitionValueType {
    //Currently there is only one option. Add more if there is a need.
    MONTHS
}
