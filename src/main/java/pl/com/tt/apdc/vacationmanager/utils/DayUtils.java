/*
 * Tests whether a day count ends in exactly one half day.
 */
package pl.com.tt.apdc.vacationmanager.utils;

import java.math.BigDecimal;

public class DayUtils {

    private static final BigDecimal HALF_DAY_DIVIDER = BigDecimal.ONE;
    private static final BigDecimal HALF_DAY = BigDecimal.valueOf(0.5);

    /**
     * In both overloads the remainder keeps the sign of days, so -2.5 gives -0.5 and is not
     * matched.
     */
    public static boolean containsHalfDay(double days) {
        return days%1 == 0.5;
    }

    public static boolean containsHalfDay(BigDecimal days) {
        // compareTo ignores scale, so 2.5 and 2.50 both match.
        return days.remainder(HALF_DAY_DIVIDER).compareTo(HALF_DAY) == 0;
    }
}
