/*
 * Holds search filters for vacation document issues. The reporter names are returned as given,
 * while the supervisor name and the start and end dates are wrapped in Optional on each read, so
 * callers can skip criteria that were not supplied.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument;

import java.beans.ConstructorProperties;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;

public class VacationDocumentIssueSearchParams {

    /**
     * Lombok generates the getter, which returns the list as stored, including null if none was
     * given.
     */
    @Getter
    private final List<String> reporterNames;
    private final String supervisorName;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public Optional<String> getSupervisorName() {
        return Optional.ofNullable(supervisorName);
    }

    public Optional<LocalDate> getStartDate() {
        return Optional.ofNullable(startDate);
    }

    public Optional<LocalDate> getEndDate() {
        return Optional.ofNullable(endDate);
    }

    /**
     * Lombok builds a builder on this package-private constructor. ConstructorProperties lists the
     * argument names in order, so bean tools can map named properties onto the constructor.
     */
    @Builder
    @ConstructorProperties({"reporterNames", "supervisorName", "startDate", "endDate"})
    VacationDocumentIssueSearchParams(List<String> reporterNames, String supervisorName, LocalDate startDate,
            LocalDate endDate) {
        this.reporterNames = reporterNames;
        this.supervisorName = supervisorName;
        this.startDate = startDate;
        this.endDate = endDate;
    }

}
