/*
 * Checks monthly period definitions from three anchors, two of them month ends, and four lengths
 * (1, 3, 6 and 12 months). Every day from November 2025 through February 2027 must lie inside its
 * own period, and the day after a period ends must start the next one, so there are no gaps or
 * overlaps. A final fixed case pins how a 31st anchor falls in a short month.
 */
package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The period arithmetic recurring types rest on: every day lies in exactly one period and periods follow each other. */
class PeriodDefinitionModelTest {

    @Test
    void periodsTileTheCalendarAlsoFromAMonthEnd() {
        for (String anchor : new String[] {"2024-01-31", "2024-01-30", "2024-10-01"}) {
            for (int months : new int[] {1, 3, 6, 12}) {
                PeriodDefinitionModel period = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, months,
                        LocalDate.parse(anchor));
                // Each anchor and length combination gets its own five-second limit, so a period
                // search that never ends fails with that combination named.
                assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                    for (LocalDate day = LocalDate.of(2025, 11, 1); day.isBefore(LocalDate.of(2027, 3, 1)); day = day.plusDays(1)) {
                        LocalDate start = period.getPeriodStartDate(day);
                        LocalDate end = period.getPeriodEndDate(day);
                        assertTrue(!start.isAfter(day) && !end.isBefore(day), anchor + "/" + months + ": " + day);
                        // The day after this period's end must be reported as the start of its own
                        // period, leaving no gap.
                        assertEquals(end.plusDays(1), period.getPeriodStartDate(end.plusDays(1)), anchor + "/" + months);
                    }
                }, anchor + "/" + months);
            }
        }
        PeriodDefinitionModel monthly = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 1, LocalDate.parse("2024-01-31"));
        // Worked example: monthly from 31 January, February has no 31st, so the period holding 30
        // March 2026 starts on 28 February and ends on 30 March, the day before the 31 March
        // start.
        assertEquals(LocalDate.parse("2026-02-28"), monthly.getPeriodStartDate(LocalDate.parse("2026-03-30")));
        assertEquals(LocalDate.parse("2026-03-30"), monthly.getPeriodEndDate(LocalDate.parse("2026-03-30")));
    }
}
