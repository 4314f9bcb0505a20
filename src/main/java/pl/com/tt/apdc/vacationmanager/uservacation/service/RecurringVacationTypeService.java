/*
 * Keeps the per-period vacation instances of recurring vacation types up to date. For each
 * definition it creates instances until the latest one starts after today. For carry-over types it
 * rebuilds an instance's carry-over and available time from the instance before it, then replays
 * that instance's approved vacation documents. The two public job entry points first create
 * missing instances, then recompute carry-over, then record the job's last fire time. That order
 * lets the carry-over step find the newly created current instance and read the previous fire time
 * before it is overwritten. Instance lists come from userVacationInstanceService ordered by period
 * start.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationManagerService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationRequest;
import pl.com.tt.apdc.vacationmanager.uservacation.model.VacationDuration;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

@Named
public class RecurringVacationTypeService {

	private final UserVacationDefinitionService userVacationDefinitionService;
	private final UserVacationInstanceService userVacationInstanceService;
	private final ConfigurationService configurationService;
	private final ConfigurationManagerService configurationManagerService;
	private final VacationTypeFinder vacationTypeFinder;
	private final VacationDocumentService vacationDocumentService;
	private final UserVacationDurationCalculatorService userVacationDurationCalculatorService;
	
	/**
	 * Source of today's date for every date comparison here except
	 * shouldCarryOverTimeToNextPeriod, which reads the system clock instead.
	 */
	private final TimeService timeService;

	@Inject
	public RecurringVacationTypeService(UserVacationDefinitionService userVacationDefinitionService, 
	                                    UserVacationInstanceService userVacationInstanceService,
	                                    ConfigurationService configurationService,
	                                    ConfigurationManagerService configurationManagerService,
	                                    VacationTypeFinder vacationTypeFinder,
	                                    VacationDocumentService vacationDocumentService,
	                                    UserVacationDurationCalculatorService userVacationDurationCalculatorService,
	                                    TimeService timeService)
	{
		this.userVacationDefinitionService = userVacationDefinitionService;
		this.userVacationInstanceService = userVacationInstanceService;
		this.configurationService = configurationService;
		this.configurationManagerService = configurationManagerService;
		this.vacationTypeFinder = vacationTypeFinder;
		this.vacationDocumentService = vacationDocumentService;
		this.userVacationDurationCalculatorService = userVacationDurationCalculatorService;
		
		this.timeService = timeService;
	}

	/**
	 * This method creates missing period instances and calculates the carryover time for the current
	 * instances of vacation types whose period changed since the last run.
	 */
	public void updateRecurringVacationsOnNewPeriod() {
		createMissingInstancesForAllVacationDefinitions();
		// Must run after instance creation so the current instance exists, and before
		// updateConfigurationLastFireTime, because it reads the previous fire time to detect a
		// period change.
		calculateCarryOverDaysForChangedPeriodInstances();
		updateConfigurationLastFireTime();
	}
	
	/**
	 * This method creates missing period instances and recalculates the carryover time.
	 */
	public void updateRecurringVacationsForAllInstances() {
		createMissingInstancesForAllVacationDefinitions();
		// Unlike the changed-period path, this rebuilds every started instance of every carry-over
		// definition regardless of the last fire time.
		recalculateCarryOverDaysForAllInstances();
		updateConfigurationLastFireTime();
	}

	/**
	 * Creates any instances still missing for the definition, then, for carry-over types only,
	 * pushes carry-over from the given instance forward through every instance whose period has
	 * started.
	 */
	public void addMissingVacationInstancesAfter(UserVacationInstanceModel vacationInstance) {
		createFutureInstancesIfNeeded(vacationInstance.getUserVacationDefinitionModel());
		if (isVacationInstanceBelongsToCarryOverVacationType(vacationInstance)) {
			updateCarryOverTimeFromGivenInstanceToCurrentInstance(vacationInstance);
		}
	}

	private boolean isVacationTypeRecurring(VacationTypeModel vacationType) {
		return vacationType.getKindType() == VacationKindType.RECURRING;
	}

	private boolean isVacationInstanceBelongsToCarryOverVacationType(UserVacationInstanceModel userVacationInstanceModel) {
		return userVacationInstanceModel.getUserVacationDefinitionModel().getVacationTypeModel().isHasCarryOver();
	}

	/**
	 * Records today as the job's last fire time only when the stored configuration reports isDone;
	 * otherwise the stored value stays, so the next run compares against the older time or, if
	 * there is none, against today.
	 */
	private void updateConfigurationLastFireTime() {
		ConfigurationModel configurationModel = configurationService.getConfiguration();
		if (configurationModel.isDone()) {
			ConfigurationBean updatedConfig = new ConfigurationBean(configurationModel);
			updatedConfig.setJobLastFireTime(DateConverter.toDate(timeService.getLocalDateNow()));
			configurationManagerService.put(updatedConfig);
		}
	}

	/**
	 * Walks consecutive pairs of the returned list, so each instance is rebuilt from the one
	 * before it; with zero or one instance there is no pair and nothing changes. Example:
	 * instances A, B, C give the updates A→B and B→C, and A itself is left untouched.
	 */
	public void updateCarryOverTimeFromGivenInstanceToCurrentInstance(UserVacationInstanceModel startInstance) {
		List<UserVacationInstanceModel> instances = getAllFromGivenToCurrentInstances(startInstance);
		if (instances.size() <= 1) {
			return;
		}
		for (int instanceIndex = 1; instanceIndex < instances.size(); instanceIndex++) {
			updateInstanceCarryOverDataFromPreviousInstanceAndVacationDocuments(
					instances.get(instanceIndex - 1),
					instances.get(instanceIndex));
		}
	}

	/**
	 * Keeps instances of the same definition whose period has started and whose end is not before
	 * the start instance's start, sorted by period start; the start instance passes both filters
	 * itself. A start instance whose period begins after today yields an empty list.
	 */
	private List<UserVacationInstanceModel> getAllFromGivenToCurrentInstances(UserVacationInstanceModel startInstance) {
		LocalDate now = timeService.getLocalDateNow();
		if (startInstance.getPeriodStartDate().isAfter(now)) {
			return new ArrayList<>();
		}
		return userVacationInstanceService.getByDefinitionOrderedByPeriodStartDate(startInstance.getUserVacationDefinitionModel())
				.stream()
				.filter(this::periodHasAlreadyStarted)
				.filter(instance -> !instance.getPeriodEndDate().isBefore(startInstance.getPeriodStartDate()))
				.sorted(Comparator.comparing(UserVacationInstanceModel::getPeriodStartDate))
				.collect(Collectors.toList());
	}
	
	/**
	 * Rebuilds only the current instance, whose period contains today, from its immediate
	 * predecessor in period-start order. Nothing happens when no instance is current or when the
	 * current one is first in the list.
	 */
	public void updateCurrentInstanceCarryOverTime(UserVacationDefinitionModel vacationDefinition) {
		List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinitionOrderedByPeriodStartDate(vacationDefinition);
		Optional<UserVacationInstanceModel> currentInstance = instances.stream().filter(this::instanceIsCurrent).findFirst();
		if (!currentInstance.isPresent()) {
			return;
		}
		Optional<UserVacationInstanceModel> previousInstance = getPreviousInstance(instances);
		if (!previousInstance.isPresent()) {
			return;
		}
		updateInstanceCarryOverDataFromPreviousInstanceAndVacationDocuments(previousInstance.get(), currentInstance.get());
	}

	/**
	 * Rebuilds each instance from its predecessor in period-start order and stops at the first
	 * instance whose period has not started, so future instances keep the values they were created
	 * with. Fewer than two instances means there is no predecessor to carry from.
	 */
	public void updateAllInstancesCarryOverTime(UserVacationDefinitionModel vacationDefinition) {
		List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinitionOrderedByPeriodStartDate(vacationDefinition);
		if (instances.size() < 2) {
			return;
		}
		for (int instanceIndex = 1; instanceIndex < instances.size(); instanceIndex++) {
			UserVacationInstanceModel previousInstance = instances.get(instanceIndex - 1);
			UserVacationInstanceModel currentInstance = instances.get(instanceIndex);
			if (!periodHasAlreadyStarted(currentInstance)) {
				return;
			}
			updateInstanceCarryOverDataFromPreviousInstanceAndVacationDocuments(previousInstance, currentInstance);
		}
 	}
	
	/**
	 * Finds the first current instance and returns the one just before it; a current instance at
	 * index 0, or no current instance, gives an empty result.
	 */
	private Optional<UserVacationInstanceModel> getPreviousInstance(List<UserVacationInstanceModel> instances) {
		for (int instanceIndex = 0; instanceIndex < instances.size(); instanceIndex++) {
			if (instanceIsCurrent(instances.get(instanceIndex)) && instanceIndex > 0) {
				return Optional.ofNullable(instances.get(instanceIndex - 1));
			}
		}
		return Optional.empty();
	}
	
	/**
	 * Recomputes the current instance from scratch. Carry-over becomes the predecessor's available
	 * time, and available days become entitled days plus that carry-over. Available minutes equal
	 * the carried minutes, and used time is reset to zero. Example: entitled 26 and predecessor
	 * available 4 give carry-over 4 and available 30 before any documents are applied.
	 */
	private void updateInstanceCarryOverDataFromPreviousInstanceAndVacationDocuments(UserVacationInstanceModel previousInstance,
			UserVacationInstanceModel currentInstance) {

		UserVacationInstanceModel updatedCurrentInstance = currentInstance.getPreinitializedBuilder()
			.carryOverDays(previousInstance.getAvailableDays())
			.carryOverMinutes(previousInstance.getAvailableMinutes())
			.availableDays(currentInstance.getEntitledDays().add(previousInstance.getAvailableDays()))
			.availableMinutes(previousInstance.getAvailableMinutes())
			.usedDays(BigDecimal.ZERO)
			.usedMinutes(0)
			.build();

		// Approved documents are replayed in order of their issue's resolution date, so each
		// duration is calculated against the instance state left by the earlier documents.
		List<VacationDocumentApprovedModel> sortedVacationDocumentsFromCurrentInstance = vacationDocumentService
				.getByVacationInstance(currentInstance)
				.stream()
				.sorted(Comparator.comparing(doc -> doc.getIssue().getResolutionDate()))
				.collect(Collectors.toList());

		for (VacationDocumentApprovedModel document : sortedVacationDocumentsFromCurrentInstance) {
			UserVacationRequest userVacationRequest = UserVacationRequest.fromVacationDocument(document);
			VacationDuration vacationDuration = userVacationDurationCalculatorService.calculateForInstance(userVacationRequest, updatedCurrentInstance);
			// Each subtraction returns a model that becomes the input for the next document's
			// duration calculation; only the state after the last document is persisted below.
			updatedCurrentInstance = userVacationInstanceService.subtractVacationDurationFromVacationInstance(updatedCurrentInstance, vacationDuration);
		}

		userVacationInstanceService.update(updatedCurrentInstance);
	}

	/**
	 * Covers every definition of every recurring type, whether or not the type has carry-over.
	 */
	public void createMissingInstancesForAllVacationDefinitions() {
		vacationTypeFinder.getAll().stream()
				.filter(this::isVacationTypeRecurring)
				.map(userVacationDefinitionService::getAllByVacationKind)
				.flatMap(Collection::stream)
				.forEach(this::createFutureInstancesIfNeeded);
	}
	
	/**
	 * Starts from the last instance, the one with the latest period start under the service's
	 * ordering. It keeps creating successors while that latest instance has started. Example: if
	 * the latest instance contains today, one successor is created, and the loop stops once that
	 * successor starts after today. The definition needs at least one instance, because an empty
	 * list makes get(-1) throw IndexOutOfBoundsException.
	 */
	public void createFutureInstancesIfNeeded(UserVacationDefinitionModel userVacationDefinitionModel) {
		List<UserVacationInstanceModel> instances = userVacationInstanceService.getByDefinitionOrderedByPeriodStartDate(userVacationDefinitionModel);
		UserVacationInstanceModel last = instances.get(instances.size() - 1);
		while (periodHasAlreadyStarted(last)) {
			last = createNextPeriodInstance(last);
		}
	}
	
	/**
	 * Restricted to recurring types with carry-over; each of their definitions gets all started
	 * instances rebuilt.
	 */
	private void recalculateCarryOverDaysForAllInstances() {
		vacationTypeFinder.getAll().stream()
				.filter(this::isVacationTypeRecurring)
				.filter(VacationTypeModel::isHasCarryOver)
				.map(userVacationDefinitionService::getAllByVacationKind)
				.flatMap(Collection::stream)
			.forEach(this::updateAllInstancesCarryOverTime);
	}
	
	private void calculateCarryOverDaysForChangedPeriodInstances() {
		LocalDate now = timeService.getLocalDateNow();
		// Without a stored last fire time, today is used for both dates, so isPeriodChanged
		// reports no change and no instance is updated on that run.
		LocalDate lastFireTime = Optional.ofNullable(configurationService.getConfiguration().getJobLastFireTime()).orElse(now);
		vacationTypeFinder.getAll().stream()
				.filter(this::isVacationTypeRecurring)
				.filter(VacationTypeModel::isHasCarryOver)
				.filter(type -> isPeriodChanged(type, lastFireTime, now))
				.map(userVacationDefinitionService::getAllByVacationKind)
				.flatMap(Collection::stream)
				.forEach(this::updateCurrentInstanceCarryOverTime);
	}
	
	/**
	 * Asks the type's period definition for the period start date of each of the two dates; any
	 * difference between the two counts as a period change.
	 */
	private boolean isPeriodChanged(VacationTypeModel vacationType, LocalDate before, LocalDate after) {
		LocalDate previousPeriodStartDate = vacationType.getPeriodDefinition().getPeriodStartDate(before);
		LocalDate nextPeriodStartDate = vacationType.getPeriodDefinition().getPeriodStartDate(after);
		return previousPeriodStartDate.compareTo(nextPeriodStartDate) != 0;
	}

	/**
	 * True when the period starts today or earlier.
	 */
	private boolean periodHasAlreadyStarted(UserVacationInstanceModel userVacationInstance) {
		return !userVacationInstance.getPeriodStartDate().isAfter(timeService.getLocalDateNow());
	}
	
	/**
	 * Inclusive on both ends: an instance whose period starts or ends today counts as current.
	 */
	private boolean instanceIsCurrent(UserVacationInstanceModel instance) {
		LocalDate now = timeService.getLocalDateNow();
		return !now.isBefore(instance.getPeriodStartDate()) && !now.isAfter(instance.getPeriodEndDate());
	}
	
	/**
	 * Entitled days for the new period come from the definition's day limit.
	 */
	private UserVacationInstanceModel createNextPeriodInstance(UserVacationInstanceModel userVacationInstanceModel) {
		BigDecimal entitledDays = userVacationInstanceModel.getUserVacationDefinitionModel().getDayLimit();
		return createNextPeriodInstanceWithDefinedEntitledDays(userVacationInstanceModel, entitledDays);
	}

	/**
	 * Start and end are taken from the period definition for the day after the given instance
	 * ends, rather than by adding a fixed length to the old period.
	 */
	public UserVacationInstanceModel createNextPeriodInstanceWithDefinedEntitledDays(UserVacationInstanceModel userVacationInstanceModel, BigDecimal entitledDays) {
		PeriodDefinitionModel periodDefinitionModel = userVacationInstanceModel.getUserVacationDefinitionModel().getVacationTypeModel().getPeriodDefinition();
		LocalDate nextPeriodStartLocalDate = userVacationInstanceModel.getPeriodEndDate().plusDays(1);
		Date nextPeriodStart = DateConverter.toDate(periodDefinitionModel.getPeriodStartDate(nextPeriodStartLocalDate));
		Date nextPeriodEnd = DateConverter.toDate(periodDefinitionModel.getPeriodEndDate(nextPeriodStartLocalDate));
		BigDecimal carryOverDays = BigDecimal.ZERO;
		int carryOverMinutes = 0;

		// Carry-over is taken only for carry-over types whose new period has already begun. An
		// instance created for a future period starts with zero carry-over, and the carry-over
		// update methods can fill it in later.
		if (shouldCarryOverTimeToNextPeriod(userVacationInstanceModel, nextPeriodStart)) {
			carryOverDays = userVacationInstanceModel.getAvailableDays();
			carryOverMinutes = userVacationInstanceModel.getAvailableMinutes();
		}
		// Example: a day limit of 20 and a predecessor with 3 available days under carry-over give
		// 23 available days; no minutes entitlement is added, so available minutes equal the
		// carried minutes.
		UserVacationInstanceModel nextPeriodInstance = UserVacationInstanceModel.builder()
				.periodStartDate(DateConverter.toLocalDate(nextPeriodStart))
				.periodEndDate(DateConverter.toLocalDate(nextPeriodEnd))
				.entitledDays(entitledDays)
				.carryOverDays(carryOverDays)
				.carryOverMinutes(carryOverMinutes)
				.usedDays(BigDecimal.ZERO)
				.usedMinutes(0)
				.availableDays(entitledDays.add(carryOverDays))
				.availableMinutes(carryOverMinutes)
				.userVacationDefinitionModel(userVacationInstanceModel.getUserVacationDefinitionModel())
				.build();
		// Persists the instance and returns the service's result, which
		// createFutureInstancesIfNeeded uses as the new latest instance.
		return userVacationInstanceService.create(nextPeriodInstance);
	}

	/**
	 * Compares against the system clock through new Date(), not timeService, and uses a strict
	 * before check.
	 */
	private boolean shouldCarryOverTimeToNextPeriod(UserVacationInstanceModel userVacationInstanceModel, Date nextPeriodStart) {
		Date now = new Date();
		return userVacationInstanceModel.getUserVacationDefinitionModel().getVacationTypeModel().isHasCarryOver()
				&& nextPeriodStart.before(now);
	}

}
