/*
 * Names the two half-day choices, morning and afternoon, each tied to the VmOption configuration
 * entry that getOption returns.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.enums;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;

public enum HalfDayType {
    
    AM(VmOption.HALF_DAY_AM),
    PM(VmOption.HALF_DAY_PM);
    
    VmOption option;
    
    HalfDayType(VmOption option) {
        this.option = option;
    }
    
    public VmOption getOption() {
        return option;
    }
}
