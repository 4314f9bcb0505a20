/*
 * Builds and runs Querydsl queries in layers. A subclass supplies the base query, a column decoder
 * and the result fetching, and this class wraps the base query in filter, sorting and pagination
 * decorators chosen from QueryParameters. Filtering and pagination are added only when present,
 * while sorting is always added. fetchResultsChunk pairs the subclass's results with a count taken
 * over the same filtered and sorted query without pagination, so the count covers every matching
 * row rather than one page.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query;

import com.atlassian.pocketknife.api.querydsl.DatabaseAccessor;

import pl.com.tt.apdc.vacationmanager.core.db.query.model.QueryParameters;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.ResultsChunk;
import pl.com.tt.apdc.vacationmanager.core.db.query.wrapper.DslQueryFilterWrapper;
import pl.com.tt.apdc.vacationmanager.core.db.query.wrapper.DslQueryPaginationWrapper;
import pl.com.tt.apdc.vacationmanager.core.db.query.wrapper.DslQuerySortingWrapper;

public abstract class DslQueryExecutor<T> {

    protected final DatabaseAccessor databaseAccessor;
    protected final QueryParameters queryParameters;

    public DslQueryExecutor(DatabaseAccessor databaseAccessor, QueryParameters queryParameters) {
        this.databaseAccessor = databaseAccessor;
        this.queryParameters = queryParameters;
    }

    /**
     * Prepares query with filtering and sorting but not pagination.
     * Used to prepare query for filtered rows count query
     */
    protected DslQuery prepareQueryWithQueryParametersWithoutPagination() {
        DslQuery preparedQuery = prepareQuery();
        preparedQuery = wrapQueryWithFilteringIfPresent(preparedQuery);
        preparedQuery = wrapQueryWithSortingElseDefaultSorting(preparedQuery);
        return preparedQuery;
    }

    /**
     * Prepares query with filtering, sorting and pagination.
     * Used for regular queries for filtered, sorted, paginated data.
     */
    protected DslQuery prepareQueryWithQueryParameters() {
        DslQuery preparedQuery = prepareQueryWithQueryParametersWithoutPagination();
        // Pagination wraps last, so it sits outermost around the already filtered and sorted
        // query.
        preparedQuery = wrapQueryWithPaginationIfPresent(preparedQuery);
        return preparedQuery;
    }

    private DslQuery wrapQueryWithFilteringIfPresent(DslQuery dslQuery) {
        if (queryParameters.getFilters().isPresent()) {
            // prepareColumnDecoder is called again for each wrapper, so every wrapper gets its own
            // decoder instance from the subclass.
            return new DslQueryFilterWrapper(dslQuery, queryParameters.getFilters().get(), prepareColumnDecoder());
        }
        return dslQuery;
    }

    /**
     * Sorting is always wrapped; with no sorting parameters the decoder-only wrapper constructor
     * is used instead of skipping the step.
     */
    private DslQuery wrapQueryWithSortingElseDefaultSorting(DslQuery dslQuery) {
        if (queryParameters.getSorting().isPresent()) {
            return new DslQuerySortingWrapper(dslQuery, queryParameters.getSorting().get(), prepareColumnDecoder());
        }
        return new DslQuerySortingWrapper(dslQuery, prepareColumnDecoder());
    }

    private DslQuery wrapQueryWithPaginationIfPresent(DslQuery dslQuery) {
        if (queryParameters.getPagination().isPresent()) {
            return new DslQueryPaginationWrapper(dslQuery, queryParameters.getPagination().get());
        }
        return dslQuery;
    }

    protected abstract DslQueryColumnDecoder prepareColumnDecoder();

    protected abstract DslQuery prepareQuery();

    public abstract T fetchResults();

    public long fetchAllRowCount() {
        return databaseAccessor.run(connection -> {
           // Pagination is left out here so fetchCount counts all filtered rows, not just the
           // current page.
           return prepareQueryWithQueryParametersWithoutPagination().prepareQuery(connection).fetchCount();
        });
    }

    public ResultsChunk<T> fetchResultsChunk() {
        T results = fetchResults();
        // The count runs as a second, separate query after fetchResults, so rows that change
        // between the two calls can make the results and the count disagree.
        long allRowsCount = fetchAllRowCount();

        return new ResultsChunk<>(results, allRowsCount);
    }
}
