/*
 * Lists the two kinds a vacation type can have: one-time or recurring.
 */
package pl.com.tt.apdc.vacationmanager.meta.enums;

public enum VacationKindType {
	ONE_TIME,
	RECURRING
}
