package pl.com.tt.apdc.vacationmanager.uservacation.service;

import com.atlassian.jira.user.ApplicationUser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.core.db.query.model.QueryParameters;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.ResultsChunk;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationTime;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationUsedTime;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;

/**
 * Counts and summaries of vacation time per user, vacation kind and date range.
 */
public interface UserVacationTimeService {

    /**
     * This method is used to calculate and prepare summary of entitled days for particular user, vacation type and period.
     *
     * @param user
     *          user to calculate summary for.
     * @param vacationKind
     *          vacation type associated with summary.
     * @param from
     *          lower bound of summary period.
     * @param to
     *          upper bound of summary period.
     * @return UserVacationTime object representing entitled days summary for particular user, vacation type and period.
     * @see UserVacationTime
     */
    UserVacationTime getUserVacationTime(ApplicationUser user, VacationTypeModel vacationKind,
                                         LocalDate from, LocalDate to);

    /**
     * Paged form of the summary above. The result comes back as a ResultsChunk shaped by
     * queryParameters.
     */
    ResultsChunk<List<UserVacationTime>> getUserVacationTime(List<ApplicationUser> users, VacationTypeModel vacationKind,
                                                             LocalDate from, LocalDate to, QueryParameters queryParameters);

    /**
     * Same as the paged form, but users are picked by team role instead of being listed.
     */
    ResultsChunk<List<UserVacationTime>> getUserVacationTimeForUsersWithTeamRole(final TeamRole teamRole,
                                                                                 final VacationTypeModel vacationKind,
                                                                                 final LocalDate from,
                                                                                 final LocalDate to,
                                                                                 final QueryParameters queryParameters);

    int getWorkdaysCount(ApplicationUser user, VacationTypeModel vacationKind, LocalDate from, LocalDate to);

    /**
     * Minutes counterpart of getWorkdaysCount, returned as a long.
     */
    long getWorkMinutesCount(ApplicationUser user, VacationTypeModel vacationKind, LocalDate from, LocalDate to);

    /**
     * issueIdToExclude may be null, because UserVacationInfoService passes null when no issue is to
     * be left out.
     */
    BigDecimal getReservedDaysBetween(ApplicationUser user, String selectedIssueTypeId, LocalDate from, LocalDate to, Long issueIdToExclude);

    VacationUsedTime calculateVacationUsedTime(ApplicationUser user, VacationTypeModel vacationKind, SelectedPeriodModel period);

    /**
     * Minutes counterpart of calculateVacationUsedTime for the same user, kind and period.
     */
    long calculateVacationUsedMinutes(ApplicationUser user, VacationTypeModel vacationKind, SelectedPeriodModel period);
}
