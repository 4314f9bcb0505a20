package pl.com.tt.apdc.vacationmanager.workdays.workweek.model;

/**
 * This enumeration denotes workweek scheme type, which can describe different way of managing work minutes of scheme.
 */
public enum WorkweekSchemeType {
    /**
     * update in WorkweekSchemeDAO rejects this type when the non-zero day minutes differ.
     * Zero-minute days are allowed.
     */
    SAME_WORK_MINUTES_FOR_ALL_DAYS("vacationmanager.action.manage.workweek.schemes.label.type.same.work.minutes.for.all.days"),
    SEPARATE_WORK_MINUTES_FOR_EACH_DAY("vacationmanager.action.manage.workweek.schemes.label.type.separate.work.minutes.for.each.day");

    private String i18nKey;

    WorkweekSchemeType(final String i18nKey) {
        this.i18nKey = i18nKey;
    }

    /**
     * A message key for the type's label, not display text.
     */
    public String getI18nKey() {
        return i18nKey;
    }
}
