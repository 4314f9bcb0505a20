/*
 * Immutable leave length whose public constructor sets every field to zero. Callers derive changed
 * copies through the generated with-methods, because the all-argument constructor is private.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.Wither;

@Getter
@Wither
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class VacationDuration {

    private final BigDecimal days;
    private final int minutes;

    private final BigDecimal daysCost;
    private final int minutesBalance;

    public VacationDuration() {
        this(BigDecimal.ZERO, 0, BigDecimal.ZERO, 0);
    }

}
