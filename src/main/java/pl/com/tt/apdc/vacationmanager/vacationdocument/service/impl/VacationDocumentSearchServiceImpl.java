/*
 * Answers vacation document queries from two sources: approved documents are read from the
 * database through the DAO, and documents still waiting for approval are found as issues through
 * the issue searcher. Every result is turned into a model by the shared factory. The combined
 * search translates one set of parameters twice, into database parameters keyed by user ids and
 * into issue parameters keyed by user names, and resolves a team into its distinct members for
 * both. Issue search failures are logged and turned into empty lists. The configured warning
 * window and the clock drive the nearest-leave lookup.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.service.impl;

import com.atlassian.jira.entity.WithId;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.team.model.TeamMemberModel;
import pl.com.tt.apdc.vacationmanager.team.model.TeamModel;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentEntitySearchParams;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentDraftModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentFactory;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentIssueSearchParams;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentSearchParams;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.IssueSearcher;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;

@Named
public class VacationDocumentSearchServiceImpl implements VacationDocumentSearchService {

    private static final Logger log = LoggerFactory.getLogger(VacationDocumentSearchServiceImpl.class);

    /**
     * Put in place of a user id when a reporter or supervisor name resolves to no user, or when a
     * team is unknown or has no members, so the filter keeps a value instead of being left out.
     */
    private static final Long NOT_EXISTING_USER_ID = Long.MAX_VALUE;
    /**
     * Name counterpart of the id placeholder, used only in the issue search when a team is unknown
     * or has no members.
     */
    private static final String NOT_EXISTING_USER_NAME = "";

    private final IssueSearcher issueSearcher;
    private final TeamService teamService;
    private final UserManager userManager;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final VacationDocumentFactory vacationDocumentFactory;
    private final ConfigurationService configurationService;
    private final TimeService timeService;

    @Inject
    public VacationDocumentSearchServiceImpl(
            IssueSearcher issueSearcher,
            TeamService teamService,
            @ComponentImport UserManager userManager,
            VacationDocumentDAO vacationDocumentDAO,
            VacationDocumentFactory vacationDocumentFactory,
            ConfigurationService configurationService,
            TimeService timeService) {
        this.issueSearcher = issueSearcher;
        this.teamService = teamService;
        this.userManager = userManager;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.vacationDocumentFactory = vacationDocumentFactory;
        this.configurationService = configurationService;
        this.timeService = timeService;
    }


    @Override
    public List<VacationDocumentApprovedModel> getApprovedBetween(LocalDate from, LocalDate to) {
        // Both bounds are converted to the DAO's date type, and every entity returned is wrapped
        // as an approved model in the DAO's order.
        return Arrays.stream(vacationDocumentDAO.getBetween(DateConverter.toDate(from), DateConverter.toDate(to)))
                .map(vacationDocumentFactory::getApprovedInstance)
                .collect(Collectors.toList());
    }

    @Override
    public List<VacationDocumentApprovedModel> getApprovedBetween(ApplicationUser user, LocalDate from, LocalDate to) {
        // Same as the variant without a user, but restricted by the reporter's id; a null user
        // fails here with a NullPointerException.
        return Arrays.stream(vacationDocumentDAO.getByReporterAndDate(user.getId(), DateConverter.toDate(from), DateConverter.toDate(to)))
                .map(vacationDocumentFactory::getApprovedInstance)
                .collect(Collectors.toList());
    }


    @Override
    public List<VacationDocumentApprovedModel> getApprovedWithEndDateEqualsOrGreaterThan(LocalDate from) {
        return Arrays.stream(vacationDocumentDAO.getWithEndDateEqualsOrGreaterThan(DateConverter.toDate(from)))
                .map(vacationDocumentFactory::getApprovedInstance)
                .collect(Collectors.toList());
    }

    @Override
    public Collection<VacationDocumentDraftModel> getWaitingForApproval(ApplicationUser assignee) {
        // A SearchException is logged with the assignee and answered with an empty list, so
        // callers cannot tell a failed search from one with no pending documents.
        try{
           return issueSearcher.getWaitingForApprovalByAssignee(assignee).stream()
                    .map(vacationDocumentFactory::getDraftInstance)
                    .collect(Collectors.toList());
        } catch (SearchException exception) {
            log.error("cannot find issues waiting for approval by assignee {}", assignee, exception);
        }
        return Collections.emptyList();
    }


    @Override
    public List<VacationDocumentModel> search(VacationDocumentSearchParams searchParams) {
        VacationDocumentEntitySearchParams searchEntityParams = buildEntitySearchParams(searchParams);

        // Approved documents from the database come first in the result, and drafts from the issue
        // search are appended after them, with no deduplication between the two.
        List<VacationDocumentModel> documents = vacationDocumentDAO.search(searchEntityParams).stream()
                .map(vacationDocumentFactory::getApprovedInstance)
                .collect(Collectors.toList());
        documents.addAll(searchWaitingForApproval(searchParams));
        return documents;
    }

    private VacationDocumentEntitySearchParams buildEntitySearchParams(VacationDocumentSearchParams searchParams) {
        List<Long> reportersIds = new ArrayList<>();
        // The reporter name takes precedence, so when it is given the team id is ignored for the
        // reporter filter; with neither given, the list stays empty.
        if (searchParams.getReporterName().isPresent()) {
            // When getUserByName returns null, Optional.map yields empty, so an unknown name
            // becomes the single placeholder id rather than an empty list.
            reportersIds = searchParams.getReporterName().map(userManager::getUserByName)
                    .map(WithId::getId)
                    .map(Collections::singletonList)
                    .orElseGet(() -> Collections.singletonList(NOT_EXISTING_USER_ID));
        } else if (searchParams.getTeamId().isPresent()) {
            Optional<List<ApplicationUser>> teamMembers = getTeamMembers(searchParams.getTeamId().get());
            // An unknown team (empty Optional) and a team without members both fall back to the
            // placeholder, which keeps them apart from the empty list used when no team is asked
            // for.
            if (teamMembers.isPresent() && teamMembers.get().size() > 0) {
                reportersIds = teamMembers.get().stream()
                        .map(WithId::getId)
                        .collect(Collectors.toList());
            } else {
                reportersIds = Collections.singletonList(NOT_EXISTING_USER_ID);
            }
        }
        // Stays null when no supervisor name is given; a name that cannot be resolved becomes the
        // placeholder id instead.
        Long supervisorId = null;
        if (searchParams.getSupervisorName().isPresent()) {
           supervisorId = searchParams.getSupervisorName().map(userManager::getUserByName)
                    .map(WithId::getId)
                    .orElse(NOT_EXISTING_USER_ID);
        }
        // Absent start or end dates are passed to the entity builder as null.
        return VacationDocumentEntitySearchParams.builder()
                .reportersIds(reportersIds)
                .supervisorId(supervisorId)
                .startDate(searchParams.getStartDate().orElse(null))
                .endDate(searchParams.getEndDate().orElse(null))
                .build();
    }

    @Override
    public List<VacationDocumentDraftModel> searchWaitingForApproval(VacationDocumentSearchParams searchParams) {
        // Builds parameters with user names instead of ids, since the issue parameters take
        // reporter and supervisor names; the same team fallbacks apply as in the database path.
        VacationDocumentIssueSearchParams issueSearchParams = buildIssueSearchParams(searchParams);
        try {
            return issueSearcher.searchWaitingForApproval(issueSearchParams).stream()
                    .map(vacationDocumentFactory::getDraftInstance)
                    .collect(Collectors.toList());
        } catch (SearchException exception) {
            // As in getWaitingForApproval, a failed search yields an empty list, so search then
            // returns only the approved documents.
            log.error("cannot find issues waiting for approval", exception);
        }
        return Collections.emptyList();
    }

    /**
     * Returns empty when the team id is unknown. Otherwise it returns the users behind the team's
     * member entries, with duplicates removed so a user listed twice is searched once.
     */
    private Optional<List<ApplicationUser>> getTeamMembers(int teamId) {
        Optional<TeamModel> team = teamService.getById(teamId);
        if (!team.isPresent())
            return Optional.empty();

        return Optional.of(teamService.getTeamMembersForTeam(team.get()).stream()
                .map(TeamMemberModel::getUser)
                .distinct()
                .collect(Collectors.toList())
        );
    }

    private VacationDocumentIssueSearchParams buildIssueSearchParams(VacationDocumentSearchParams searchParams) {
        List<String> reportersNames = new ArrayList<>();
        if (searchParams.getReporterName().isPresent()) {
            // The name is passed as given, unlike the database path, which first resolves it to an
            // id.
            reportersNames = searchParams.getReporterName()
                    .map(Collections::singletonList)
                    .get();
        } else if (searchParams.getTeamId().isPresent()) {
            Optional<List<ApplicationUser>> teamMembers = getTeamMembers(searchParams.getTeamId().get());
            if (teamMembers.isPresent() && teamMembers.get().size() > 0) {
                reportersNames = teamMembers.get().stream()
                        .map(ApplicationUser::getName)
                        .collect(Collectors.toList());
            } else {
                // A team that is unknown or has no members gets the placeholder name, mirroring
                // the placeholder id in buildEntitySearchParams.
                reportersNames = Collections.singletonList(NOT_EXISTING_USER_NAME);
            }
        }
        return VacationDocumentIssueSearchParams.builder()
                .reporterNames(reportersNames)
                .supervisorName(searchParams.getSupervisorName().orElse(null))
                .startDate(searchParams.getStartDate().orElse(null))
                .endDate(searchParams.getEndDate().orElse(null))
                .build();
    }

    @Override
    public Optional<VacationDocumentApprovedModel> getById(int vacationDocumentId) {
        // A null from the DAO becomes an empty Optional before the conversion to an approved
        // model.
        return Optional.ofNullable(vacationDocumentDAO.get(vacationDocumentId))
                .map(vacationDocumentFactory::getApprovedInstance);
    }

    @Override
    public Optional<VacationDocumentModel> getByIssueKey(String issueKey) {
        // Unlike the other single lookups, this one goes through the issue searcher and the
        // factory's general getInstance, and returns the base model type.
        return issueSearcher.getByIssueKey(issueKey).map(vacationDocumentFactory::getInstance);
    }


    @Override
    public List<VacationDocumentModel> getByTeam(Integer teamId) {
        // Only the team id is set, so the full search runs without date or supervisor bounds and
        // returns the team's approved documents together with its pending drafts.
        VacationDocumentSearchParams searchParams = VacationDocumentSearchParams.builder().teamId(teamId).build();
        return search(searchParams);
    }


    @Override
    public Optional<VacationDocumentApprovedModel> findFirstWithUndergoingOrUpcomingVacationByUser(ApplicationUser user) {
        // The warning window in days comes from configuration; a null value would fail on unboxing
        // in plusDays.
        Integer daysBeforeWarning = configurationService.getConfiguration().getDaysBeforeLeaveWarning();
        LocalDate now = timeService.getLocalDateNow();
        // The window runs from today through today plus the configured days. With 3 days and today
        // as day 10, the user's approved leaves returned by getApprovedBetween for days 10 to 13
        // are the candidates.
        List<VacationDocumentApprovedModel> concurrentVacations = this.getApprovedBetween(user, now, now.plusDays(daysBeforeWarning));

        // Hourly leaves that have already ended are dropped, then the candidate with the earliest
        // start date wins; if nothing is left, the result is an empty Optional.
        return concurrentVacations.stream()
                .filter(this::isHourlyLeaveNotEndedYet)
                .min(Comparator.comparing(document -> document.getSelectedPeriod().getStartDate()));
    }

    private boolean isHourlyLeaveNotEndedYet(VacationDocumentApprovedModel model) {
        // The clock is read once per document, not once per call.
        LocalDateTime nowDateTime = timeService.getLocalDateTimeNow();
        if(model.getSelectedPeriod().getType() == PeriodType.HOURLY) {
            // Only hourly leave is checked against the time of day, and a current time equal to
            // the end time counts as ended. Other period types are always kept.
            return nowDateTime.isBefore(model.getSelectedPeriod().getEndDateTime());
        }
        return true;
    }

}
