/*
 * Declares the read-only queries over vacation documents. Approved documents come back by date
 * window, by reporter or by end date, and drafts waiting for approval come back by assignee or by
 * search parameters. Single documents are looked up by id or issue key. It also lists a team's
 * documents and finds a user's nearest current or upcoming approved leave. Lookups that may find
 * nothing return Optional, while the other queries return collections.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service;

import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentDraftModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentSearchParams;

public interface VacationDocumentSearchService {

    List<VacationDocumentApprovedModel> getApprovedBetween(LocalDate from, LocalDate to);
    List<VacationDocumentApprovedModel> getApprovedBetween(ApplicationUser user, LocalDate from, LocalDate to);
    List<VacationDocumentApprovedModel> getApprovedWithEndDateEqualsOrGreaterThan(LocalDate from);

    Collection<VacationDocumentDraftModel> getWaitingForApproval(ApplicationUser assignee);

    List<VacationDocumentModel> search(VacationDocumentSearchParams searchParams);

    List<VacationDocumentDraftModel> searchWaitingForApproval(VacationDocumentSearchParams searchParams);

    Optional<VacationDocumentApprovedModel> getById(int vacationDocumentId);

    Optional<VacationDocumentModel> getByIssueKey(String issueKey);

    List<VacationDocumentModel> getByTeam(Integer teamId);

    Optional<VacationDocumentApprovedModel> findFirstWithUndergoingOrUpcomingVacationByUser(ApplicationUser user);
}
