/*
 * Immutable tally of used leave in days and minutes that starts at zero from the public
 * constructor. Each generated with-method returns a new instance rather than changing this one.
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
public final class VacationUsedTime {

    private final BigDecimal days;
    private final int minutes;

    public VacationUsedTime() {
        this.days = BigDecimal.ZERO;
        this.minutes = 0;
    }

}
