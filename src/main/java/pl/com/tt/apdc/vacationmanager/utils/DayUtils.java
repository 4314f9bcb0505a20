package pl.com.tt.apdc.vacationmanager.utils;

import java.math.BigDecimal;

public class DayUtils {

    private static final BigDecimal HALF_DAY_DIVIDER = BigDecimal.ONE;
    private static final BigDecimal HALF_DAY = BigDecimal.valueOf(0.5);

    public static boolean containsHalfDay(double days) {
        // A negative value such as -2.5 gives -0.5 here and does not match.
        return days%1 == 0.5;
    }

    public static boolean containsHalfDay(BigDecimal days) {
        // equals also compares scale, so 2.5 matches but 2.50 does not.
        return days.remainder(HALF_DAY_DIVIDER).equals(HALF_DAY);
    }
}
