/*
 * Manages per-user vacation allowance instances. It creates, reads, adjusts and deletes them, and
 * picks which instance can pay for a leave request. Each read goes through the DAO, and each
 * entity is wrapped in a UserVacationInstanceModel built with the IssueTypeManager. Balance
 * changes build a new model with getPreinitializedBuilder, log the old and new models to the audit
 * log, and then pass the new model to the DAO. getInstanceWithSufficientAvailableTime sends a
 * request to the daily, half-daily or hourly finder. Each finder loads the instances the DAO
 * returns for the user, kind and dates, then filters them by remaining days or minutes. Paged
 * lookups go through UserVacationInstancesQueryExecutor and a mapper into a ResultsChunk.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.pocketknife.api.querydsl.DatabaseAccessor;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.db.query.model.QueryParameters;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.ResultsChunk;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.team.db.query.TeamMemberGroupUsersWithRoleSubQuery;
import pl.com.tt.apdc.vacationmanager.team.db.query.TeamMemberUserUsersWithRoleSubQuery;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.uservacation.audit.UserVacationAuditLog;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.UserVacationInstancesQueryExecutor;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto.UserVacationInstancesResultDTO;
import pl.com.tt.apdc.vacationmanager.uservacation.db.query.mapper.UserVacationInstancesResultMapper;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstancesResultModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationDuration;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.uservacation.model.dao.UserVacationInstanceDAO;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDurationCalculatorService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.dao.VacationDocumentDAO;
import pl.com.tt.apdc.vacationmanager.vacationdocument.db.entity.VacationDocumentEntity;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentSearchService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;
import pl.com.tt.apdc.vacationmanager.workdays.service.WorkdaysService;

@Named
public class UserVacationInstanceServiceImpl implements UserVacationInstanceService {

    private final UserVacationInstanceDAO userVacationInstanceDAO;
    private final VacationDocumentService vacationDocumentService;
    /**
     * Used only by isNewDatesValid, to resolve the user that owns an instance's definition.
     */
    private final UserManager userManager;
    /**
     * Passed into every UserVacationInstanceModel this class builds from an entity.
     */
    private final IssueTypeManager issueTypeManager;
    private final UserVacationDurationCalculatorService userVacationDurationCalculatorService;
    private final VacationDocumentSearchService vacationDocumentSearchService;
    private final VacationDocumentDAO vacationDocumentDAO;
    private final WorkdaysService workdaysService;
    private final UserVacationAuditLog userVacationAuditLog;
    /**
     * Used only by the two paged queries, which hand it to the query executor builder.
     */
    private final DatabaseAccessor databaseAccessor;
    /**
     * Turns the raw DTO rows of the paged queries into result models.
     */
    private final UserVacationInstancesResultMapper userVacationInstancesResultMapper;

    @Inject
    public UserVacationInstanceServiceImpl(
            UserVacationInstanceDAO userVacationInstanceDAO,
            VacationDocumentService vacationDocumentService,
            @ComponentImport UserManager userManager,
            @ComponentImport IssueTypeManager issueTypeManager,
            UserVacationDurationCalculatorService userVacationDurationCalculatorService,
            VacationDocumentSearchService vacationDocumentSearchService,
            VacationDocumentDAO vacationDocumentDAO,
            WorkdaysService workdaysService,
            UserVacationAuditLog userVacationAuditLog,
            DatabaseAccessor databaseAccessor,
            UserVacationInstancesResultMapper userVacationInstancesResultMapper
    ) {
        this.userVacationInstanceDAO = userVacationInstanceDAO;
        this.vacationDocumentService = vacationDocumentService;
        this.userManager = userManager;
        this.issueTypeManager = issueTypeManager;
        this.userVacationDurationCalculatorService = userVacationDurationCalculatorService;
        this.vacationDocumentSearchService = vacationDocumentSearchService;
        this.vacationDocumentDAO = vacationDocumentDAO;
        this.workdaysService = workdaysService;
        this.userVacationAuditLog = userVacationAuditLog;
        this.databaseAccessor = databaseAccessor;
        this.userVacationInstancesResultMapper = userVacationInstancesResultMapper;
    }

    @Override
    public UserVacationInstanceModel create(UserVacationInstanceModel userVacationInstanceModel) {
        // The audit entry is written before the DAO call. The returned model is rebuilt from the
        // entity the DAO returns, not from the input model.
        userVacationAuditLog.logVacationInstanceCreated(userVacationInstanceModel);
        return new UserVacationInstanceModel((this.userVacationInstanceDAO.create(userVacationInstanceModel)), issueTypeManager);
    }

    @Override
    public UserVacationInstanceModel createNextPeriodInstance(UserVacationInstanceModel previousUserVacationInstanceModel) {
        UserVacationInstanceModel model = previousUserVacationInstanceModel
                .getPreinitializedBuilder()
                .usedDays(BigDecimal.ZERO)
                .usedMinutes(0)
                .build();

        userVacationAuditLog.logVacationInstanceCreatedForNextPeriod(model);
        return new UserVacationInstanceModel(userVacationInstanceDAO.create(model), issueTypeManager);
    }

    @Override
    public UserVacationInstanceModel getById(Integer userVacationInstanceId) {
        UserVacationInstanceEntity entity = userVacationInstanceDAO.getById(userVacationInstanceId);
        if (entity == null) {
            return null;
        }
        return new UserVacationInstanceModel(entity, issueTypeManager);
    }

    @Override
    public UserVacationInstanceModel getForIssueId(Long issueId) {
        VacationDocumentEntity entity = vacationDocumentDAO.getByIssueId(issueId);
        if (entity == null) {
            return null;
        }
        return new UserVacationInstanceModel(entity.getUserVacationInstance(), issueTypeManager);
    }

    @Override
    public UserVacationInstanceModel getForIssue(Issue issue) {
        return this.getForIssueId(issue.getId());
    }

    @Override
    public List<UserVacationInstanceModel> getInstancesForDate(Date date) {
        List<UserVacationInstanceModel> userVacationInstanceModelList = new LinkedList<>();
        for (UserVacationInstanceEntity entity : this.userVacationInstanceDAO.getByDate(date)) {
            userVacationInstanceModelList.add(new UserVacationInstanceModel(entity, issueTypeManager));
        }
        return userVacationInstanceModelList;
    }

    @Override
    public List<UserVacationInstanceModel> getInstancesForDateAndUserId(Date date, long userId) {
        List<UserVacationInstanceModel> userVacationInstanceModelList = new LinkedList<>();
        for (UserVacationInstanceEntity entity : this.userVacationInstanceDAO.getByDateAndUserId(date, userId)) {
            userVacationInstanceModelList.add(new UserVacationInstanceModel(entity, issueTypeManager));
        }
        return userVacationInstanceModelList;
    }

    @Override
    public List<UserVacationInstanceModel> getAll() {
        List<UserVacationInstanceModel> userVacationInstanceModelList = new LinkedList<>();
        for (UserVacationInstanceEntity entity : this.userVacationInstanceDAO.getAll()) {
            userVacationInstanceModelList.add(new UserVacationInstanceModel(entity, issueTypeManager));
        }
        return userVacationInstanceModelList;
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(ApplicationUser user) {
        return Arrays.stream(userVacationInstanceDAO.get(user.getId()))
                .map(entity -> new UserVacationInstanceModel(entity, issueTypeManager)).collect(Collectors.toList());
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(ApplicationUser user, LocalDate startDate, LocalDate endDate) {
        List<UserVacationInstanceModel> models = new LinkedList<>();

        for (UserVacationInstanceEntity entity : userVacationInstanceDAO.get(user.getId(), startDate, endDate)) {
            UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(ApplicationUser user, VacationTypeModel vacationKind, LocalDate startDate, LocalDate endDate) {
        List<UserVacationInstanceModel> models = new LinkedList<>();

        LocalDate start = startDate;
        LocalDate end = endDate;
        // A reversed range is normalised before querying. A start of the 10th and an end of the
        // 1st are queried as the 1st to the 10th.
        if (start.isAfter(end)) {
            start = endDate;
            end = startDate;
        }

        for (UserVacationInstanceEntity entity : userVacationInstanceDAO.get(user.getId(), vacationKind.getId(), start, end)) {
            UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(ApplicationUser user, VacationTypeModel vacationKind, SelectedPeriodModel selectedPeriod) {
        return getInstances(user, vacationKind, selectedPeriod.getStartDate(), selectedPeriod.getEndDate());
    }

    @Override
    public List<UserVacationInstanceModel> getInstancesForDate(ApplicationUser user, VacationTypeModel vacationKind, LocalDate date) {
        return getInstances(user, vacationKind, date, date);
    }

    @Override
    public boolean restoreDaysAndMinutes(UserVacationInstanceModel instance, BigDecimal availableDaysToRestore,
                                         BigDecimal usedDaysToReduce, int availableMinutesToRestore, int usedMinutesToReduce) {
        UserVacationInstanceModel newModel = instance.getPreinitializedBuilder()
                .entitledDays(instance.getEntitledDays())
                .usedDays(instance.getUsedDays().subtract(usedDaysToReduce))
                .availableDays(instance.getAvailableDays().add(availableDaysToRestore))
                .usedMinutes(instance.getUsedMinutes() - usedMinutesToReduce)
                .availableMinutes(instance.getAvailableMinutes() + availableMinutesToRestore)
                .build();
        userVacationAuditLog.logVacationInstanceUpdated(instance, newModel);
        return userVacationInstanceDAO.update(newModel) != null;
    }

    @Override
    public void deleteAll() {
        this.userVacationInstanceDAO.deleteAll();
    }

    @Override
    public List<UserVacationInstanceModel> get(ApplicationUser user, VacationTypeModel vacationKind, LocalDate date) {
        return getInstances(user, vacationKind, date, date);
    }

    @Override
    public List<UserVacationInstanceModel> getLatestForEveryRecurringDefinition() {
        HashMap<Integer, UserVacationInstanceModel> map = new HashMap<>();
        List<UserVacationInstanceModel> instances = getAll();
        for (UserVacationInstanceModel instance : instances) {
            if (instance.getUserVacationDefinitionModel().getVacationTypeModel().getKindType() == VacationKindType.RECURRING) {
                UserVacationInstanceModel latest = map.get(instance.getUserVacationDefinitionModel().getId());
                // isAfter is strict, so when two instances end on the same day the one seen first
                // stays in the map.
                if ((latest == null) || instance.getPeriodEndDate().isAfter(latest.getPeriodEndDate())) {
                    map.put(instance.getUserVacationDefinitionModel().getId(), instance);
                }
            }
        }
        return new ArrayList<UserVacationInstanceModel>(map.values());
    }

    @Override
    public UserVacationInstanceModel getLatestForDefinition(UserVacationDefinitionModel definition) {
        List<UserVacationInstanceModel> instances = getByDefinitionOrderedByPeriodStartDate(definition);
        UserVacationInstanceModel latest = null;
        for (UserVacationInstanceModel instance : instances) {
            if (latest == null) {
                latest = instance;
            } else if (instance.getPeriodEndDate().isAfter(latest.getPeriodEndDate())) {
                latest = instance;
            }
        }
        return latest;
    }

    @Override
    public Optional<UserVacationInstanceModel> getInstanceWithSufficientAvailableTime(UserVacationRequest userVacationRequest) {
        switch (userVacationRequest.getPeriodType()) {
            case DAILY:
                return getInstanceForDailyLeaveWithSufficientAvailableTime(userVacationRequest);
            case HALF_DAILY:
                return getInstanceForHalfDailyLeaveWithSufficientAvailableTime(userVacationRequest);
            case HOURLY:
                return getInstanceForHourlyLeaveWithSufficientAvailableTime(userVacationRequest);
            default:
                throw new IllegalArgumentException("unsupported period type: " + userVacationRequest.getPeriodType());
        }
    }

    @Override
    public Optional<UserVacationInstanceModel> getInstanceForDailyLeaveWithSufficientAvailableTime(UserVacationRequest vacationRequest) {
        ApplicationUser user = vacationRequest.getUser();
        LocalDate start = vacationRequest.getStartDate();
        LocalDate end = vacationRequest.getEndDate();
        BigDecimal workdaysOnVacation = BigDecimal.valueOf(workdaysService.getWorkdaysCount(user, start, end));

        return getInstances(user, vacationRequest.getVacationKind(), start, end)
                .stream()
                .filter(instance -> {
                    // Keeps only instances whose period fully contains the request. A leave that
                    // crosses a period boundary therefore matches no instance.
                    return start.compareTo(instance.getPeriodStartDate()) >= 0
                            && end.compareTo(instance.getPeriodEndDate()) <= 0;
                })
                .filter(instance -> {
                    // Kinds without a day limit accept any containing instance, whatever its
                    // balance.
                    if (hasNoDayLimit(vacationRequest.getVacationKind())) {
                        return true;
                    }

                    // Enough whole days: 3 workdays against 3.0 available days pass here without
                    // any minute arithmetic.
                    if (instance.getAvailableDays().compareTo(workdaysOnVacation) >= 0) {
                        return true;
                    }

                    // Too few days and no minutes to make up the difference, so 3 workdays against
                    // 2.5 days and 0 minutes are rejected.
                    if (instance.getAvailableMinutes() == 0) {
                        return false;
                    }

                    // The duration is calculated against this particular instance, so the days
                    // cost and minutes balance can differ from one candidate to the next.
                    VacationDuration vacationDuration = userVacationDurationCalculatorService
                            .calculateDailyVacationDurationForInstance(vacationRequest, instance);

                    // The minutes balance can be negative, and
                    // subtractVacationDurationFromVacationInstance adds it to the available
                    // minutes. Its absolute value must fit within the instance's available
                    // minutes.
                    return vacationDuration.getDaysCost().compareTo(instance.getAvailableDays()) <= 0 &&
                            Math.abs(vacationDuration.getMinutesBalance()) <= instance.getAvailableMinutes();
                })
                .findFirst();
    }

    @Override
    public Optional<UserVacationInstanceModel> getInstanceForHalfDailyLeaveWithSufficientAvailableTime(UserVacationRequest vacationRequest) {
        ApplicationUser user = vacationRequest.getUser();
        VacationTypeModel vacationKind = vacationRequest.getVacationKind();
        LocalDate vacationDate = vacationRequest.getStartDate();

        List<UserVacationInstanceModel> vacationInstances = getInstancesForDate(user, vacationKind, vacationDate);

        // Without a day limit, the first instance for that date is returned whatever its balance.
        if (hasNoDayLimit(vacationKind)) {
            return vacationInstances.stream().findFirst();
        }

        // Half-day requests look only at available days, never at available minutes.
        return vacationInstances
                .stream()
                .filter(this::hasAtLeastHalfAvailableDay)
                .findFirst();
    }

    private boolean hasNoDayLimit(VacationTypeModel vacationKind) {
        return !vacationKind.isHasDayLimit();
    }

    private boolean hasAtLeastHalfAvailableDay(UserVacationInstanceModel instance) {
        // compareTo ignores scale, so an available value of 0.50 or 0.5 both pass, while 0.49
        // fails.
        return instance.getAvailableDays().compareTo(BigDecimal.valueOf(0.5)) >= 0;
    }

    @Override
    public Optional<UserVacationInstanceModel> getInstanceForHourlyLeaveWithSufficientAvailableTime(UserVacationRequest vacationRequest) {
        return getInstances(vacationRequest.getUser(),
                vacationRequest.getVacationKind(),
                vacationRequest.getStartDate(),
                vacationRequest.getStartDate())
                .stream()
                .filter(instance -> {
                    if (hasNoDayLimit(vacationRequest.getVacationKind())) {
                        return true;
                    }

                    if (instance.getAvailableDays().compareTo(BigDecimal.ONE) >= 0) {
                        return true;
                    }

                    // With 0.5 available days, 120 available minutes fit a 90-minute request but
                    // not a 180-minute one. Half days are not converted into minutes here.
                    return instance.getAvailableMinutes() >= vacationRequest.getRequestedMinutes();
                })
                .findFirst();
    }

    @Override
    public UserVacationInstanceModel getInstanceBetweenDates(ApplicationUser user, VacationTypeModel vacationKind, LocalDate start, LocalDate end) {
        return getInstances(user, vacationKind, start, end).stream()
                .filter(instance -> {
                    return start.compareTo(instance.getPeriodStartDate()) >= 0
                            && end.compareTo(instance.getPeriodEndDate()) <= 0;
                })
                .findFirst()
                .orElse(null);
    }

    @Override
    public UserVacationInstanceModel updateCarryOverDaysAndMinutes(UserVacationInstanceModel userVacationInstanceModel, BigDecimal carryOverDays, int carryOverMinutes) {
        UserVacationInstanceModel updatedModel = userVacationInstanceModel.getPreinitializedBuilder()
                .carryOverDays(carryOverDays)
                .carryOverMinutes(carryOverMinutes)
                .build();
        userVacationAuditLog.logVacationInstanceUpdated(userVacationInstanceModel, updatedModel);
        return new UserVacationInstanceModel(this.userVacationInstanceDAO.update(updatedModel), issueTypeManager);
    }

    @Override
    public void update(UserVacationInstanceModel userVacationInstanceModel) {
        // Reads the stored state first so the audit log can record old and new values. If the ID
        // is not found, oldModel is null when it reaches the audit log.
        final UserVacationInstanceModel oldModel = getById(userVacationInstanceModel.getId());
        userVacationAuditLog.logVacationInstanceUpdated(oldModel, userVacationInstanceModel);
        new UserVacationInstanceModel(this.userVacationInstanceDAO.update(userVacationInstanceModel), issueTypeManager);
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(Integer definitionId) {
        List<UserVacationInstanceModel> models = new LinkedList<>();
        for (UserVacationInstanceEntity entity : userVacationInstanceDAO.getByDefinitionOrderedByPeriodStartDate(definitionId)) {
            UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }
        return models;
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(Integer definitionId, LocalDate date) {
        List<UserVacationInstanceModel> models = new LinkedList<>();

        // The DAO takes the date first and the definition ID second, the reverse of this method's
        // parameters.
        for (UserVacationInstanceEntity entity : userVacationInstanceDAO.getByDefinitionAndDate(date, definitionId)) {
            UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public ResultsChunk<List<UserVacationInstancesResultModel>> getInstances(List<ApplicationUser> users,
                                                                             VacationTypeModel vacationTypeModel, LocalDate startDate, LocalDate endDate, QueryParameters queryParameters) {
        UserVacationInstancesQueryExecutor queryExecutor = UserVacationInstancesQueryExecutor
                .builder(databaseAccessor, queryParameters, vacationTypeModel, startDate, endDate)
                .users(users)
                .build();

        ResultsChunk<List<UserVacationInstancesResultDTO>> resultsChunk = queryExecutor.fetchResultsChunk();
        List<UserVacationInstancesResultModel> resultModel = userVacationInstancesResultMapper.mapToModelFromUserList(resultsChunk.getResults(), users);

        // The total row count comes from the executor, not from the size of the current chunk, so
        // callers can page through all the results.
        return new ResultsChunk<>(resultModel, resultsChunk.getAllRowsCount());
    }

    @Override
    public ResultsChunk<List<UserVacationInstancesResultModel>> getInstancesForUsersWithTeamRole(TeamRole teamRole,
                                                                                                 VacationTypeModel vacationTypeModel,
                                                                                                 LocalDate startDate,
                                                                                                 LocalDate endDate,
                                                                                                 QueryParameters queryParameters) {
        UserVacationInstancesQueryExecutor queryExecutor = UserVacationInstancesQueryExecutor
                .builder(databaseAccessor, queryParameters, vacationTypeModel, startDate, endDate)
                .usersQuery(new TeamMemberUserUsersWithRoleSubQuery(teamRole))
                .usersQuery(new TeamMemberGroupUsersWithRoleSubQuery(teamRole))
                .build();

        ResultsChunk<List<UserVacationInstancesResultDTO>> resultsChunk = queryExecutor.fetchResultsChunk();
        List<UserVacationInstancesResultModel> resultModel = userVacationInstancesResultMapper.mapToModelFromUserManager(resultsChunk.getResults());

        return new ResultsChunk<>(resultModel, resultsChunk.getAllRowsCount());
    }

    @Override
    public List<UserVacationInstanceModel> getInstances(VacationTypeModel vacationKind, LocalDate startDate, LocalDate endDate) {
        List<UserVacationInstanceModel> models = new LinkedList<>();

        LocalDate start = startDate;
        LocalDate end = endDate;
        if (start.isAfter(end)) {
            start = endDate;
            end = startDate;
        }

        for (UserVacationInstanceEntity entity : userVacationInstanceDAO.get(vacationKind.getId(), start, end)) {
            UserVacationInstanceModel model = new UserVacationInstanceModel(entity, issueTypeManager);
            models.add(model);
        }

        return models;
    }

    @Override
    public List<UserVacationInstanceModel> getByDefinitionOrderedByPeriodStartDate(UserVacationDefinitionModel definition) {

        final UserVacationInstanceEntity[] entities = userVacationInstanceDAO.getByDefinitionOrderedByPeriodStartDate(definition);

        return Arrays.stream(entities)
                .map(entity -> new UserVacationInstanceModel(entity, this.issueTypeManager))
                .collect(Collectors.toList());
    }

    @Override
    public boolean delete(UserVacationInstanceModel model) {
        return userVacationInstanceDAO.delete(model.getId());
    }

    @Override
    public boolean deleteCascade(UserVacationInstanceModel userVacationInstance) {
        // first delete vacation documents
        Arrays.stream(vacationDocumentDAO.getByInstanceId(userVacationInstance.getId()))
                .forEach(vacationDocumentDAO::delete);

        return delete(userVacationInstance);
    }

    @Override
    public boolean isNewDatesValid(UserVacationInstanceModel instanceModel, LocalDate startDate, LocalDate endDate) {

        List<VacationDocumentApprovedModel> documents = vacationDocumentSearchService.getApprovedBetween(
                userManager.getUserById(instanceModel.getUserVacationDefinitionModel().getUserId()).get(),
                instanceModel.getPeriodStartDate(),
                instanceModel.getPeriodEndDate()
                );

        return documents.stream()
                .filter(document -> {
                    // Approved documents of the same user that are charged to other instances are
                    // ignored.
                    return document.getUserVacationInstance().getId().equals(instanceModel.getId());
                })
                .noneMatch(document -> {
                    return isNewDatesOutsideOfDocumentPeriod(document, startDate, endDate);
                });
    }

    /**
     * A document no longer fits when the new period starts after it starts or ends before it ends.
     * A document covering the 10th to the 12th rejects a new start on the 11th.
     */
    private boolean isNewDatesOutsideOfDocumentPeriod(VacationDocumentApprovedModel document, LocalDate startDate, LocalDate endDate) {
        return startDate.isAfter(document.getSelectedPeriod().getStartDate())
                || endDate.isBefore(document.getSelectedPeriod().getEndDate());
    }

    @Override
    public UserVacationInstanceModel subtractVacationDurationFromVacationInstance(UserVacationInstanceModel instance, VacationDuration vacationDuration) {

        return instance
                .getPreinitializedBuilder()
                .availableDays(instance.getAvailableDays().subtract(vacationDuration.getDaysCost()))
                .availableMinutes(instance.getAvailableMinutes() + vacationDuration.getMinutesBalance())
                .usedDays(instance.getUsedDays().add(vacationDuration.getDays()))
                .usedMinutes(instance.getUsedMinutes() + vacationDuration.getMinutes())
                .build();
    }

    @Override
    public void useVacation(final UserVacationInstanceModel instance, VacationDuration vacationDuration) {
        final UserVacationInstanceModel newModel = subtractVacationDurationFromVacationInstance(instance, vacationDuration);
        userVacationAuditLog.logVacationInstanceUpdated(instance, newModel);
        userVacationInstanceDAO.update(newModel);
    }

    @Override
    public boolean hasAnyInstanceNonZeroAvailableMinutes(VacationTypeModel vacationKind) {
        // True when the DAO finds at least one instance of this kind with non-zero available
        // minutes.
        return userVacationInstanceDAO.getInstancesByVacationKindWithNonZeroAvailableMinutes(vacationKind.getId()).size() > 0;
    }

    @Override
    public boolean hasAnyInstanceAvailableHalfDay(VacationTypeModel vacationKind) {
        // True when the DAO finds at least one instance of this kind with an available half day.
        return userVacationInstanceDAO.getInstancesByVacationKindWithAvailableHalfDay(vacationKind.getId()).size() > 0;
    }

    @Override
    public PeriodDates getMinMaxDatesOfInstances(List<UserVacationInstanceModel> instances) {
        // An empty list yields a period that starts and ends today, not null.
        if (instances.isEmpty()) {
            return new PeriodDates(LocalDate.now(), LocalDate.now());
        }

        // The starting bounds work as sentinels. A start after the first day of 2100 is never
        // taken as the minimum, and an end before 1970 is never taken as the maximum.
        LocalDate minDate = LocalDate.of(2100, 1, 1);
        LocalDate maxDate = LocalDate.of(1970, 1, 1);
        // The minimum is taken over period starts and the maximum over period ends, so two
        // instances covering the first and third quarters give a range from the first quarter's
        // start to the third quarter's end.
        for (UserVacationInstanceModel instance : instances) {
            LocalDate instanceStartDate = instance.getPeriodStartDate();
            LocalDate instanceEndDate = instance.getPeriodEndDate();
            if (instanceStartDate.isBefore(minDate)) {
                minDate = instanceStartDate;
            }
            if (instanceEndDate.isAfter(maxDate)) {
                maxDate = instanceEndDate;
            }
        }

        return new PeriodDates(minDate, maxDate);
    }

}
