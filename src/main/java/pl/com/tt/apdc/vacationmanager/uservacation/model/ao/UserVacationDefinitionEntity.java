/*
 * Active Objects entity for a user's vacation allowance definition. It holds a required user id, a
 * nullable start date and valid-through date, a day limit and a link to a vacation kind. Allowance
 * periods point back to it through their getUserVacationDefinition, and the one-to-many accessor
 * reads that link in reverse.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;

/**
 * Preload fetches all columns when rows load. The composite index covers queries that filter on
 * user and vacation kind together, as the DAO does.
 */
@Preload
@Indexes(@Index(name = "userAndVacationTypeIndex", methodNames = { "getUserId", "getVacationKind" }))
@Table(UserVacationDefinitionEntity.TABLE_NAME)
public interface UserVacationDefinitionEntity extends Entity {

	String TABLE_NAME = "User_Vacation_Def_V6";

	String ID_COLUMN = "ID";
	String USER_ID_COLUMN = "USER_ID";
	String START_DATE_COLUMN = "START_DATE";
	String VALID_THROUGH_COLUMN = "VALID_THROUGH";
	String DAY_LIMIT_COLUMN = "DAY_LIMIT";
	// DAO query strings use these column names, so they must match the columns derived from the
	// getters.
	String VACATION_KIND_ID_COLUMN = "VACATION_KIND_ID";

	// @formatter:off
	@NotNull
	@Indexed
	Long getUserId();
	// @formatter:on
	void setUserId(Long userId);

	Date getStartDate();

	void setStartDate(Date startDate);

	Date getValidThrough();

	void setValidThrough(Date validThrough);

	Double getDayLimit();

	void setDayLimit(Double dayLimit);

	@Indexed
	VacationKindEntity getVacationKind();

	void setVacationKind(VacationKindEntity vacationKind);

	@OneToMany(reverse = "getUserVacationDefinition")
	UserVacationInstanceEntity[] getUserVacationInstanceEntities();

}
