/*
 * Carries the optional pagination, sorting and filters for a query. Each part may be null, and its
 * getter wraps it in an Optional so callers test for presence rather than null.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.model;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.Builder;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.FilterModel;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.PaginationModel;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.SortingModel;

public class QueryParameters {
    /**
     * Built with nothing set, so all three parts are absent and an executor given EMPTY applies
     * only its default sorting.
     */
    public static final QueryParameters EMPTY = QueryParameters.builder().build();

    private final PaginationModel pagination;
    private final SortingModel sorting;
    private final FilterModel filters;

    public Optional<PaginationModel> getPagination() {
        return Optional.ofNullable(pagination);
    }

    public Optional<SortingModel> getSorting() {
        return Optional.ofNullable(sorting);
    }

    public Optional<FilterModel> getFilters() {
        return Optional.ofNullable(filters);
    }

    @Builder
    @ConstructorProperties({"pagination", "sorting", "filters"})
    public QueryParameters(PaginationModel pagination, SortingModel sorting, FilterModel filters) {
        this.pagination = pagination;
        this.sorting = sorting;
        this.filters = filters;
    }
}
