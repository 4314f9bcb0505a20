package pl.com.tt.apdc.vacationmanager.meta.enums;

/**
 * Read from the stored vacation kind into VacationTypeModel.
 */
public enum VacationDocumentPeriodType {
	// One-day
	DAILY,
	// One-day or one-half day
	DAILY_OR_HALF_DAILY,
	// One-day and a few hours
	DAILY_OR_HOURLY
}
