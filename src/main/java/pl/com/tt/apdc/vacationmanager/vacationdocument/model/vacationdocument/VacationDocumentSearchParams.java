/*
 * Carries optional filters for a vacation document search, set through the Lombok builder. Each
 * getter wraps its field with Optional.ofNullable, so any filter left unset in the builder comes
 * back as Optional.empty rather than null.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Builder;

@Builder
public class VacationDocumentSearchParams {
    private final String reporterName;
    private final String supervisorName;
    private final Integer teamId;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public Optional<String> getReporterName() {
        return Optional.ofNullable(reporterName);
    }

    public Optional<String> getSupervisorName() {
        return Optional.ofNullable(supervisorName);
    }

    public Optional<Integer> getTeamId() {
        return Optional.ofNullable(teamId);
    }

    public Optional<LocalDate> getStartDate() {
        return Optional.ofNullable(startDate);
    }

    public Optional<LocalDate> getEndDate() {
        return Optional.ofNullable(endDate);
    }
}
