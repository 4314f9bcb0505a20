/*
 * Pairs one fetched result set with the count of all matching rows across every page.
 */
package pl.com.tt.apdc.vacationmanager.core.db.query.model;

import lombok.Value;

@Value
public class ResultsChunk<T> {
    T results;
    long allRowsCount;
}
