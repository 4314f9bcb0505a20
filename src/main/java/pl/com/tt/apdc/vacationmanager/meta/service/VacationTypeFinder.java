/*
 * Looks up stored vacation kinds through the DAO and wraps each one in a VacationTypeModel built
 * with the Jira issue type manager. Lookups can be by numeric id, by linked issue type id, or all
 * at once as a list; the class keeps no state beyond its two injected dependencies.
 */
package pl.com.tt.apdc.vacationmanager.meta.service;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.dao.VacationTypeDAO;

@Named
@ExportAsService
public class VacationTypeFinder {

	private final IssueTypeManager issueTypeManager;
	private final VacationTypeDAO vacationKindDAO;

	@Inject
	public VacationTypeFinder(@ComponentImport IssueTypeManager issueTypeManager, VacationTypeDAO vacationKindDAO) {
		this.issueTypeManager = issueTypeManager;
		this.vacationKindDAO = vacationKindDAO;
	}

	/**
	 * Returns null rather than throwing when the DAO finds no entity for the id; getByIssueTypeId
	 * follows the same rule.
	 */
	public VacationTypeModel getById(int id) {
		VacationKindEntity entity = vacationKindDAO.getById(id);
		return entity != null ? new VacationTypeModel(entity, issueTypeManager) : null;
	}

	public VacationTypeModel getByIssueTypeId(String issueTypeId) {
		VacationKindEntity entity = vacationKindDAO.getByIssueTypeId(issueTypeId);
		return entity != null ? new VacationTypeModel(entity, issueTypeManager) : null;
	}

	public List<VacationTypeModel> getAll() {
		return toList(vacationKindDAO.getAll());
	}

	/**
	 * Keeps the DAO's array order; an empty array yields an empty list.
	 */
	private List<VacationTypeModel> toList(VacationKindEntity[] entities) {
		return Arrays.stream(entities)
				.map(entity -> new VacationTypeModel(entity, issueTypeManager))
				.collect(Collectors.toList());
	}
}
