/*
 * Immutable request for leave that holds the requesting user, the leave type and the chosen
 * period, built through the Lombok builder or taken from a vacation document. Date and period-type
 * getters read straight through the held period, and minutes exist only for hourly periods.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import org.springframework.util.Assert;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodHourlyModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

@Getter
@ToString
@Builder
public final class UserVacationRequest {

    private final ApplicationUser user;
    private final VacationTypeModel vacationKind;
    private final SelectedPeriodModel selectedPeriod;

    /**
     * Uses the document's reporter as the user and takes its vacation type and selected period;
     * nothing is validated, so null parts pass through unchanged.
     */
    public static UserVacationRequest fromVacationDocument(VacationDocumentModel vacationDocument) {
        return builder()
                .user(vacationDocument.getReporter())
                .vacationKind(vacationDocument.getVacationType())
                .selectedPeriod(vacationDocument.getSelectedPeriod())
                .build();
    }

    /**
     * These derived getters delegate to selectedPeriod, so a request built without a period throws
     * NullPointerException when they are called.
     */
    public LocalDate getStartDate() {
        return selectedPeriod.getStartDate();
    }

    public LocalDateTime getStartDateTime() {
        return selectedPeriod.getStartDateTime();
    }

    public LocalDate getEndDate() {
        return selectedPeriod.getEndDate();
    }

    public PeriodType getPeriodType() {
        return selectedPeriod.getType();
    }

    /**
     * Only hourly periods carry minutes; for any other period Assert.state throws
     * IllegalStateException before the cast runs.
     */
    public int getRequestedMinutes() {
        Assert.state(selectedPeriod instanceof SelectedPeriodHourlyModel, "selected period is not for hourly leave");

        return ((SelectedPeriodHourlyModel) selectedPeriod).getMinutes();
    }
}
