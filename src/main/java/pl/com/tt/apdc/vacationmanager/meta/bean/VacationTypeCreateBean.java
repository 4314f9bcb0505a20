/*
 * Specialises VacationTypeBean for creating a vacation type by overriding three flag getters so
 * that an unset flag reads as false instead of null. The stored fields themselves stay null.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import static org.apache.commons.lang3.ObjectUtils.defaultIfNull;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;

public class VacationTypeCreateBean extends VacationTypeBean {

	@Override
	public Boolean getHasCarryOver() {
		return defaultIfNull(super.getHasCarryOver(), false);
	}

	@Override
	public Boolean getHasDayLimit() {
		// recurring vacation types always have a day limit
		if (super.getKindType() == VacationKindType.RECURRING) {
			return true;
		}

		// For any other kind, including a null kind, an unset flag falls back to false.
		return defaultIfNull(super.getHasDayLimit(), false);
	}

	@Override
	public Boolean getHasEndDate() {
		return defaultIfNull(super.getHasEndDate(), false);
	}

}
