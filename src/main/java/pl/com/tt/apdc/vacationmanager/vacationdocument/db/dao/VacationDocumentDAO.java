/*
 * Persists and queries vacation document rows through ActiveObjects, converting the domain models'
 * date-times to and from the stored Date columns with DateConverter. create reads a draft and
 * looks up the owning user vacation instance through UserVacationInstanceDAO. It then asks
 * VacationDocumentIssueService for the days and minutes used on the linked issue. The date-range
 * lookups widen both bounds to whole days before comparing, and search hands query building to
 * GetAllQueryBuilder. Apart from its three injected collaborators, the class holds no state.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.issue.Issue;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentDraftModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIssueService;

@Named
public class VacationDocumentDAO {

    private static final Logger log = LoggerFactory.getLogger(VacationDocumentDAO.class);

    private final ActiveObjects activeObjects;
    private final UserVacationInstanceDAO userVacationInstanceDAO;
    private final VacationDocumentIssueService vacationDocumentIssueService;

    @Inject
    public VacationDocumentDAO(@ComponentImport ActiveObjects activeObjects, UserVacationInstanceDAO userVacationInstanceDAO, VacationDocumentIssueService vacationDocumentIssueService) {
        this.activeObjects = activeObjects;
        this.userVacationInstanceDAO = userVacationInstanceDAO;
        this.vacationDocumentIssueService = vacationDocumentIssueService;
    }

    /**
     * Tworzy encję vacationDocument w DB na podstawie przekazanego szkicu i przypisuje ją do instancji urlopowej użytkownika.
     *
     * @param userVacationInstance userVacationInstance
     * @param vacationDocumentDraft vacationdocumentdraft
     * @return nowa encja vacationDocument
     */
    public VacationDocumentEntity create(UserVacationInstanceModel userVacationInstance, final VacationDocumentDraftModel vacationDocumentDraft) {
        // Both validity checks run before any insert, so a bad instance reference leaves no new
        // row behind.
        if (userVacationInstance == null) {
            throw new IllegalArgumentException("User instance for new approved VacationDocument (" + vacationDocumentDraft.getSummary() + ") cannot be null!");
        }
        // The model's id is resolved to the stored entity because the relation setter below takes
        // an entity, not a model.
        UserVacationInstanceEntity instance = userVacationInstanceDAO.getById(userVacationInstance.getId());
        if (instance == null) {
            throw new IllegalArgumentException("user vacation instance with id {" + userVacationInstance.getId() + "} does not exist");
        }

        Issue issue = vacationDocumentDraft.getIssue();
        Date startDateTime = DateConverter.toDate(vacationDocumentDraft.getSelectedPeriod().getStartDateTime());
        Date endDateTime = DateConverter.toDate(vacationDocumentDraft.getSelectedPeriod().getEndDateTime());
        // Days or minutes that the issue service cannot supply are stored as 0 rather than left
        // empty.
        VacationDocumentEntity vacationDocumentEntity = activeObjects.create(VacationDocumentEntity.class,
                new DBParam("ISSUE_ID", vacationDocumentDraft.getIssue().getId()),
                new DBParam("REPORTER_ID", vacationDocumentDraft.getReporter().getId()),
                new DBParam("SUPERVISOR_ID", vacationDocumentDraft.getSupervisor().getId()),
                new DBParam("PERIOD_TYPE", vacationDocumentDraft.getSelectedPeriod().getType()),
                new DBParam("START_DATE", startDateTime),
                new DBParam("END_DATE", endDateTime),
                new DBParam("CALCULATED_DAYS", vacationDocumentIssueService.getUsedDays(issue).orElse(0D)),
                new DBParam("CALCULATED_MINUTES", vacationDocumentIssueService.getUsedMinutes(issue).orElse(0))
        );
        // The instance link is set after the row is created, and it only reaches the database
        // through the explicit save that follows.
        vacationDocumentEntity.setUserVacationInstance(instance);
        vacationDocumentEntity.save();
        return vacationDocumentEntity;
    }

    /**
     * Zwraca wszystkie encje vacationDocuments
     *
     * @return wszystkie encje vacationDocuments
     */
    public VacationDocumentEntity[] getAll() {
        return activeObjects.find(VacationDocumentEntity.class);
    }

    /**
     * Zwraca encję vacationDocument o podanym id
     *
     * @param id id obiektu który ma być zwrócony
     * @return encję vacationDocument o id = {@code id}
     */
    public VacationDocumentEntity get(final Integer id) {
        return activeObjects.get(VacationDocumentEntity.class, id);
    }

    /**
     * Joins each document to its user vacation instance through USER_VACATION_INSTANCE_ID and
     * keeps the rows whose instance id matches; only documents that join to an instance row can be
     * returned.
     */
    public VacationDocumentEntity[] getByInstanceId(Integer userVacationInstanceId) {
        return activeObjects.find(VacationDocumentEntity.class,
                Query.select().alias(UserVacationInstanceEntity.class, "INST").alias(VacationDocumentEntity.class, "DOC")
                        .join(UserVacationInstanceEntity.class, "DOC.USER_VACATION_INSTANCE_ID = INST.ID")
                        .where(
                                "INST.ID = ?",
                                userVacationInstanceId
                        ));
    }

    public VacationDocumentEntity getByIssueId(long issueId) {
        // This uses the same join as getByInstanceId, so a document is found by issue id only if
        // it is linked to an existing instance row.
        final VacationDocumentEntity[] entities = activeObjects.find(VacationDocumentEntity.class,
                Query.select().alias(UserVacationInstanceEntity.class, "INST").alias(VacationDocumentEntity.class, "DOC")
                        .join(UserVacationInstanceEntity.class, "DOC.USER_VACATION_INSTANCE_ID = INST.ID")
                        .where(
                                "DOC.ISSUE_ID = ?",
                                issueId
                        ));
        // If several documents share the issue id, only the first row returned is used. With no
        // match, null is returned and callers must check for it.
        if (entities.length > 0) {
            return entities[0];
        }
        return null;
    }


    /**
     * Usuwa wszystkie encje vacationdocuments
     */
    public void deleteAll() {
        // Loads every row and removes them in a single delete call; on an empty table that call
        // receives an empty array.
        VacationDocumentEntity[] entities = activeObjects.find(VacationDocumentEntity.class);
        activeObjects.delete(entities);
    }

    /**
     * Usuwa encję o podanym id
     *
     * @param id id obiektu który ma być usunięty
     * @return true jeśli encja została usunięta, w przeciwnym wypadku false
     */
    public boolean delete(final Integer id) {
        // Looking the row up first lets a missing id yield false instead of issuing a delete.
        VacationDocumentEntity entity = get(id);
        if (entity != null) {
            activeObjects.delete(new RawEntity[]{entity});
            return true;
        }
        return false;
    }

    public void delete(VacationDocumentEntity entity) {
        activeObjects.delete(new RawEntity[]{entity});
    }

    public VacationDocumentEntity[] getBetween(Date startDate, Date endDate) {
        // Inputs are widened to whole days, with the start moved to midnight and the end moved to
        // TimeService.MAX_TIME on its day, so any time of day on the arguments is ignored.
        startDate = DateConverter.toDate(DateConverter.toLocalDate(startDate).atStartOfDay());
        endDate = DateConverter.toDate(DateConverter.toLocalDate(endDate).atTime(TimeService.MAX_TIME));
        // This is an overlap test: a document matches when it starts no later than the range end
        // and ends no earlier than the range start. For example, a range from the 12th to the 15th
        // finds a document from the 10th to the 12th, since the 10th is before the 15th and its
        // end on the 12th is after 12th 00:00.
        return activeObjects.find(VacationDocumentEntity.class,
                Query.select().where("START_DATE <= ? AND END_DATE >= ?", endDate, startDate)
        );
    }

    public VacationDocumentEntity[] getWithEndDateEqualsOrGreaterThan(Date date) {
        // Truncating to midnight lets every document that ends at any time on that day, or later,
        // qualify.
        date = DateConverter.toDate(DateConverter.toLocalDate(date).atStartOfDay());
        return activeObjects.find(VacationDocumentEntity.class,
                Query.select().where("END_DATE >= ?", date)
        );
    }

    /**
     * Uses the same whole-day overlap test as getBetween, limited to one reporter.
     */
    public VacationDocumentEntity[] getByReporterAndDate(long reporterId, Date startDate, Date endDate) {
        startDate = DateConverter.toDate(DateConverter.toLocalDate(startDate).atStartOfDay());
        endDate = DateConverter.toDate(DateConverter.toLocalDate(endDate).atTime(TimeService.MAX_TIME));
        return activeObjects.find(VacationDocumentEntity.class,
                Query.select().where("REPORTER_ID = ? AND START_DATE <= ? AND END_DATE >= ?", reporterId, endDate, startDate)
        );
    }

    public List<VacationDocumentEntity> search(VacationDocumentEntitySearchParams searchParams) {
        Query query = GetAllQueryBuilder.buildFrom(searchParams);
        final VacationDocumentEntity[] vacationDocumentEntities = activeObjects.find(VacationDocumentEntity.class, query);
        // Arrays.asList wraps the result array as a fixed-size list, so callers cannot add or
        // remove elements.
        return Arrays.asList(vacationDocumentEntities);
    }

    public void update(VacationDocumentApprovedModel updatedVacationDocument) {
        // Only the reporter, supervisor and dates are rewritten. The issue, period type and
        // calculated days and minutes keep their stored values, and the changes are written by the
        // final save.
        VacationDocumentEntity entity = activeObjects.get(VacationDocumentEntity.class, updatedVacationDocument.getId());
        entity.setReporterId(updatedVacationDocument.getReporter().getId());
        entity.setSupervisorId(updatedVacationDocument.getSupervisor().getId());
        entity.setStartDate(DateConverter.toDate(updatedVacationDocument.getSelectedPeriod().getStartDateTime()));
        entity.setEndDate(DateConverter.toDate(updatedVacationDocument.getSelectedPeriod().getEndDateTime()));
        entity.save();
    }
}
