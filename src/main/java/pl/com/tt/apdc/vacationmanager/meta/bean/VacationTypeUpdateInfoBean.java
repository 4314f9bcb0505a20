/*
 * Holds two flags fixed at construction: whether any instance has a half day available, and
 * whether any has non-zero available minutes. Instances are created through the Lombok builder and
 * read through the generated getters.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.Getter;

@Builder
public class VacationTypeUpdateInfoBean {

    @Getter private final boolean anyInstanceHasAvailableHalfDay;
    @Getter private final boolean anyInstanceHasNonZeroAvailableMinutes;

    @ConstructorProperties({"anyInstanceHasAvailableHalfDay", "anyInstanceHasNonZeroAvailableMinutes"})
    VacationTypeUpdateInfoBean(boolean anyInstanceHasAvailableHalfDay,
                               boolean anyInstanceHasNonZeroAvailableMinutes) {
        this.anyInstanceHasAvailableHalfDay = anyInstanceHasAvailableHalfDay;
        this.anyInstanceHasNonZeroAvailableMinutes = anyInstanceHasNonZeroAvailableMinutes;
    }

}
