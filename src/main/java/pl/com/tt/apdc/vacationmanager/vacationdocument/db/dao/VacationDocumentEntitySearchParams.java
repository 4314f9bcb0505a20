/*
 * Carries the optional filters for a document search: reporter ids, a supervisor id and a start
 * and end date. The values are set through the nested builder and read by GetAllQueryBuilder.
 * Nullable fields are exposed as Optional, so an unset supervisor or date adds no condition, while
 * the reporter list is returned exactly as it was passed in.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao;

import java.beans.ConstructorProperties;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

public class VacationDocumentEntitySearchParams {

    private final List<Long> reportersIds;
    private final Long supervisorId;
    private final LocalDate startDate;
    private final LocalDate endDate;

    /**
     * A stored null becomes an empty Optional, which GetAllQueryBuilder treats as having no
     * supervisor filter.
     */
    public Optional<Long> getSupervisorId() {
        return Optional.ofNullable(supervisorId);
    }

    public Optional<LocalDate> getStartDate() {
        return Optional.ofNullable(startDate);
    }

    public Optional<LocalDate> getEndDate() {
        return Optional.ofNullable(endDate);
    }

    /**
     * Names the constructor arguments so that bean-aware tools can map properties onto them. The
     * constructor is package-private, which leaves builder() as the way to create instances from
     * other packages.
     */
    @ConstructorProperties({"reportersIds", "supervisorId", "startDate", "endDate"})
    VacationDocumentEntitySearchParams(List<Long> reportersIds, Long supervisorId, LocalDate startDate, LocalDate endDate) {
        this.reportersIds = reportersIds;
        this.supervisorId = supervisorId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public static VacationDocumentEntitySearchParamsBuilder builder() {
        return new VacationDocumentEntitySearchParamsBuilder();
    }

    public List<Long> getReportersIds() {
        return reportersIds;
    }

    public static class VacationDocumentEntitySearchParamsBuilder {
        /**
         * Any builder field left unset reaches the built object as null.
         */
        private List<Long> reportersIds;
        private Long supervisorId;
        private LocalDate startDate;
        private LocalDate endDate;

        VacationDocumentEntitySearchParamsBuilder() {
        }

        public VacationDocumentEntitySearchParamsBuilder reportersIds(List<Long> reportersIds) {
            this.reportersIds = reportersIds;
            return this;
        }

        public VacationDocumentEntitySearchParamsBuilder supervisorId(Long supervisorId) {
            this.supervisorId = supervisorId;
            return this;
        }

        public VacationDocumentEntitySearchParamsBuilder startDate(LocalDate startDate) {
            this.startDate = startDate;
            return this;
        }

        public VacationDocumentEntitySearchParamsBuilder endDate(LocalDate endDate) {
            this.endDate = endDate;
            return this;
        }

        /**
         * Each call creates a new instance from the current field values, so one builder can
         * produce several parameter sets.
         */
        public VacationDocumentEntitySearchParams build() {
            return new VacationDocumentEntitySearchParams(reportersIds, supervisorId, startDate, endDate);
        }

        @Override
        public String toString() {
            return "VacationDocumentEntitySearchParams.VacationDocumentEntitySearchParamsBuilder(reportersIds=" + this.reportersIds + ", supervisorId=" + this.supervisorId + ", startDate=" + this.startDate + ", endDate=" + this.endDate + ")";
        }
    }
}
