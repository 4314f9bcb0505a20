/*
 * Turns optional search criteria into one ActiveObjects select query, adding one placeholder
 * condition per criterion that is present and joining them with AND; with no criteria it selects
 * every row.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

class GetAllQueryBuilder {

	static Query buildFrom(VacationDocumentEntitySearchParams searchParams) {
		List<String> whereConditions = new ArrayList<>();
		List<Object> whereParams = new ArrayList<>();

		// An empty reporter list adds no filter instead of an invalid "IN ()" clause. The list
		// itself must be non-null, since size() is called on it.
		if (searchParams.getReportersIds().size() > 0) {
			String reporterIdPlaceholders = StringUtils.repeat("?", ",", searchParams.getReportersIds().size());
			whereConditions.add("REPORTER_ID IN (" + reporterIdPlaceholders + ")");
			whereParams.addAll(searchParams.getReportersIds());
		}

		searchParams.getSupervisorId().ifPresent(supervisorId -> {
			whereConditions.add("SUPERVISOR_ID = ?");
			whereParams.add(supervisorId);
		});

		searchParams.getStartDate().ifPresent(startDate -> {
			whereConditions.add("START_DATE >= ?");
			whereParams.add(DateConverter.toDate(startDate));
		});

		searchParams.getEndDate().ifPresent(endDate -> {
			whereConditions.add("END_DATE <= ?");
			whereParams.add(DateConverter.toDate(endDate));
		});

		if (whereConditions.isEmpty()) {
			return Query.select();
		} else {
			// Parameters are appended in the same order as their conditions, so the placeholders
			// line up. For example, reporters [5, 7] plus a start date give "REPORTER_ID IN (?,?)
			// AND START_DATE >= ?" with [5, 7, date].
			String whereClause = String.join(" AND ", whereConditions);
			return Query.select().where(whereClause, whereParams.toArray());
		}
	}
}
