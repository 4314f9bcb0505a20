/*
 * Summarizes one user's balance for one vacation type, including reserved days. Outside the
 * package it is built only through the builder, because the all-args constructor is
 * package-private.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.user.ApplicationUser;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class UserVacationKindInfo {

    private final ApplicationUser user;
    private final VacationTypeModel vacationKind;
    private final BigDecimal entitledDays;
    private final BigDecimal carryOverDays;
    private final BigDecimal availableDays;
    private final BigDecimal usedDays;
    /**
     * Minute fields are primitives, so a builder that never sets them yields 0, while unset object
     * fields stay null.
     */
    private final int usedMinutes;
    private final BigDecimal reservedDays;
    private final int availableMinutes;

}
