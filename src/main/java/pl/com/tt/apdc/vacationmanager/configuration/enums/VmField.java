/*
 * Lists the custom fields the vacation manager maps, each paired with a message key for its label
 * and a flag for whether it is configurable.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmField {
    CHART("vacationmanager.action.configure.map.fields.chart.field"),
    PERIOD_TYPE("vacationmanager.action.configure.map.fields.period.type.field"),
    START_DATE("vacationmanager.action.configure.map.fields.start.date.field"),
    END_DATE("vacationmanager.action.configure.map.fields.end.date.field"),
    START_DATE_TIME("vacationmanager.action.configure.map.fields.start.date.time.field"),
    END_TIME_MINUTES("vacationmanager.action.configure.map.fields.end.time.minutes.field"),
    HALF_DAY("vacationmanager.action.configure.map.fields.half.day.field"),
    SUPERVISOR("vacationmanager.action.configure.map.fields.supervisor.field"),
    SUBSTITUTE("vacationmanager.action.configure.map.fields.coverage.person.field"),
    USED_VACATION_DAYS("vacationmanager.action.configure.map.fields.used.vacation.days.hidden.field"),
    USED_VACATION_MINUTES("vacationmanager.action.configure.map.fields.used.vacation.minutes.hidden.field"),
    TEAMS("vacationmanager.action.configure.map.fields.teams.hidden.field"),
    @Deprecated
    COMMENT("vacationmanager.action.configure.map.fields.comment.field", false);

    String i18nKey;
    Boolean configurable;

    /**
     * The one-argument form always marks the field configurable; only COMMENT uses the
     * two-argument form.
     */
    VmField(String i18nKey) {
        this.i18nKey = i18nKey;
        this.configurable = true;
    }

    VmField(String i18nKey, Boolean configurable) {
        this.i18nKey = i18nKey;
        this.configurable = configurable;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    /**
     * Returns the boxed flag set in the constructor, which is true for every constant except
     * COMMENT.
     */
    public Boolean isConfigurable() {
        return configurable;
    }
}
