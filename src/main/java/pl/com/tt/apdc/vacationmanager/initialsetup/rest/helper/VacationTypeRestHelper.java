/*
 * Replaces any null Boolean flag on a VacationTypeBean with false, changing the bean in place.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.rest.helper;

import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;

@Named
public class VacationTypeRestHelper {

    public void populateRequiredFields(VacationTypeBean vacationTypeBean) {
        if (vacationTypeBean.getHasCarryOver() == null) {
            vacationTypeBean.setHasCarryOver(false);
        }
        if (vacationTypeBean.getHasDayLimit() == null) {
            vacationTypeBean.setHasDayLimit(false);
        }
        if (vacationTypeBean.getHasEndDate() == null) {
            vacationTypeBean.setHasEndDate(false);
        }
        // This runs after the defaults, so a RECURRING kind always ends with hasDayLimit true,
        // even when the caller sent false. A null kind is left unchanged.
        if (vacationTypeBean.getKindType() == VacationKindType.RECURRING) {
            vacationTypeBean.setHasDayLimit(true);
        }
    }
}
