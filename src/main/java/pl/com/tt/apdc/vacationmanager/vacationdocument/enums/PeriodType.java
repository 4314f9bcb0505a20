/*
 * Lists how a document measures its period: whole days, half days or hours. Each value carries its
 * VmOption configuration entry, and VacationDocumentEntity stores one value per document.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.enums;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmOption;

public enum PeriodType {
    
    DAILY(VmOption.PERIOD_TYPE_DAILY),
    HALF_DAILY(VmOption.PERIOD_TYPE_HALF_DAILY), 
    HOURLY(VmOption.PERIOD_TYPE_HOURLY);
    
    VmOption option;
    
    PeriodType(VmOption option) {
        this.option = option;
    }
    
    public VmOption getOption() {
        return option;
    }

}
