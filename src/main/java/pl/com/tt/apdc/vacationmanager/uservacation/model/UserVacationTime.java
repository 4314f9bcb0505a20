/*
 * Immutable snapshot of one user's leave balance, built through the Lombok builder, with day
 * figures as BigDecimal to allow fractional days and hourly figures as whole minutes.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.user.ApplicationUser;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class UserVacationTime {

    ApplicationUser user;

    BigDecimal entitledDays;
    BigDecimal availableDays;
    int availableMinutes;

    BigDecimal carryOverDays;
    int carryOverMinutes;

    BigDecimal usedDays;
    int usedMinutes;

}
