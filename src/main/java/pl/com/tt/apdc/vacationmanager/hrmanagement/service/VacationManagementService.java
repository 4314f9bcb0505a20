/*
 * Provides vacation operations for HR management. It turns id lists into Jira users, groups a
 * user's vacation instances by vacation type along with their documents, places an instance
 * relative to today, and updates recurring instances, one-time instances and recurring
 * definitions. Reads go through the vacation type finder, the instance service and the document
 * service. Writes build a new model from the stored one plus the request values and pass it to the
 * instance or definition service's update. Rejected input surfaces as VacmanException carrying a
 * message from I18nHelper. Collaborators arrive through the constructor and can be replaced
 * through the setters.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.service;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.core.exception.VacmanException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationTypeInstancesBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeManager;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceUpdateRequestBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

@Named
public class VacationManagementService {

    private UserManager userManager; // JIRA's UserManager
    private UserVacationService userVacationService;
    private VacationTypeFinder vacationKindFinder;
    private UserVacationManager userVacationManager;
    private UserVacationDefinitionService userVacationDefinitionService;
    private UserVacationInstanceService userVacationInstanceService;
    private VacationDocumentService vacationDocumentService;
    private I18nHelper i18n;

    @Inject
    public VacationManagementService(
            @ComponentImport UserManager userManager,
            @ComponentImport I18nHelper i18n,
            UserVacationService userVacationService,
            VacationTypeFinder vacationKindFinder,
            UserVacationManager userVacationManager,
            UserVacationDefinitionService userVacationDefinitionService,
            UserVacationInstanceService userVacationInstanceService,
            VacationDocumentService vacationDocumentService
    ) {
        this.userManager = userManager;
        this.userVacationService = userVacationService;
        this.vacationKindFinder = vacationKindFinder;
        this.userVacationManager = userVacationManager;
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.vacationDocumentService = vacationDocumentService;
        this.i18n = i18n;
    }

    /**
     * Splits on semicolons, parses each piece as a long id and keeps only the ids Jira resolves,
     * in input order; "10;20" with no user 20 gives just user 10. A piece that is not a number
     * makes Long.valueOf throw NumberFormatException. That includes the empty piece from "" or
     * from ";;", though a trailing ";" is dropped by split.
     */
    public List<ApplicationUser> getUsersFromSemicolonDividedString(String usersIds) {
        return Arrays.stream(usersIds.split(";"))
                .map(Long::valueOf)
                .map(userManager::getUserById)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * Fetches the documents of each instance and concatenates them into one list, instance by
     * instance in the given order; an empty input gives an empty list.
     */
    public List<VacationDocumentApprovedModel> getVacationDocumentsInInstances(List<UserVacationInstanceModel> instanceModels) {
        return instanceModels.stream()
                .map(instance -> vacationDocumentService.getByVacationInstance(instance))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Returns a position, not a flag: 0 when today lies within the period with both ends included,
     * -1 when the period ended before today, and 1 when it starts after today. With today as 10
     * June, 1 Jan–31 Mar gives -1, while 1 Jan–10 June gives 0 because the first branch accepts an
     * end equal to today. null comes back only when the start is after today and the end is before
     * it.
     */
    public Integer isCurrentInstance(UserVacationInstanceModel instance) {
        LocalDate today = LocalDate.now();
        Integer relativePosition = null;

        if (instance.getPeriodStartDate().compareTo(today) <= 0 && instance.getPeriodEndDate().compareTo(today) >= 0) {
            relativePosition = 0;
        } else if (instance.getPeriodStartDate().compareTo(today) <= 0 && instance.getPeriodEndDate().compareTo(today) <= 0) {
            relativePosition = -1;
        } else if (instance.getPeriodStartDate().compareTo(today) >= 0 && instance.getPeriodEndDate().compareTo(today) >= 0) {
            relativePosition = 1;
        }
        return relativePosition;
    }

    /**
     * Builds one bean per vacation type from the finder, each holding that user's instances
     * between start and end as returned by the instance service. The map is keyed by vacation type
     * id, so if two types shared an id the later one would replace the earlier.
     */
    public Map<Integer, VacationTypeInstancesBean> getInstancesBeanList(ApplicationUser user, LocalDate start,
                                                                        LocalDate end) {
        Map<Integer, VacationTypeInstancesBean> vacationKindInstances = new HashMap<>();
        List<VacationTypeModel> vacationKinds = vacationKindFinder.getAll();
        vacationKinds.stream().map(vacationKind -> {
                    VacationTypeInstancesBean vacationKindInstancesBean = new VacationTypeInstancesBean(new VacationTypeBean(vacationKind));
                    List<UserVacationInstanceModel> instances =
                            userVacationInstanceService.getInstances(user, vacationKind, start, end);

                    // Sorts the list returned by the service in place, so that list must be
                    // modifiable; each bean then receives its instances with the earliest period
                    // first.
                    instances.sort(Comparator.comparing(UserVacationInstanceModel::getPeriodStartDate));

                    // Each response bean is built from the instance together with the document
                    // service, rather than from documents fetched here.
                    instances.forEach(
                            userVacationInstance -> vacationKindInstancesBean.addInstance(
                                    new UserVacationInstanceResponseBean(
                                            userVacationInstance, vacationDocumentService
                                    )
                            )
                    );

                    return vacationKindInstancesBean;
                }
        ).forEach(
                vacationKindInstancesBean ->
                        vacationKindInstances.put(vacationKindInstancesBean.getVacationType().getId(), vacationKindInstancesBean)
        );
        return vacationKindInstances;
    }

    /**
     * Starts from the builder obtained from the stored instance, replaces entitled days, available
     * days and available minutes with the request values, then persists the result. Day counts
     * pass through doubleValue and BigDecimal.valueOf, so a request value of 20.5 is stored as
     * BigDecimal 20.5.
     */
    public void updateRecurringInstance(
            UserVacationInstanceUpdateRequestBean userVacationInstanceBean, UserVacationInstanceModel instanceModel) {

        UserVacationInstanceModel updatedUserVacationInstanceModel = instanceModel.getPreinitializedBuilder()
                .entitledDays(BigDecimal.valueOf(userVacationInstanceBean.getEntitledDays().doubleValue()))
                .availableDays(BigDecimal.valueOf(userVacationInstanceBean.getAvailableDays().doubleValue()))
                .availableMinutes(userVacationInstanceBean.getAvailableMinutes())
                .build();
        userVacationInstanceService.update(updatedUserVacationInstanceModel);
    }

    /**
     * Checks the request's new start and end dates against the stored instance through the
     * instance service before writing. Only a valid pair reaches prepareOneTimeInstance and
     * update; otherwise a VacmanException with the out-of-scope message is thrown and nothing is
     * saved.
     */
    public void updateOneTimeInstance(
            UserVacationInstanceUpdateRequestBean userVacationInstanceBean, UserVacationInstanceModel instanceModel)
            throws VacmanException {
        if (userVacationInstanceService.isNewDatesValid(instanceModel, userVacationInstanceBean.getStartLocalDate(),
                userVacationInstanceBean.getEndLocalDate())) {
            userVacationInstanceService.update(prepareOneTimeInstance(userVacationInstanceBean, instanceModel));
        } else {
            throw new VacmanException(i18n.getText("vacationmanager.rest.error.dates.out.scope"));
        }
    }

    /**
     * Only the day limit of a recurring definition can be changed; the returned bean is built from
     * the model the definition service hands back.
     */
    public UserVacationDefinitionBean updateDefinition(UserVacationDefinitionBean userVacationDefinitionBean)
            throws VacmanException {
        UserVacationDefinitionModel definitionModel;
        try {
            // A NullPointerException raised during the lookup is reported as an invalid definition
            // id rather than propagating.
            definitionModel = userVacationDefinitionService.getById(userVacationDefinitionBean.getId());
        } catch (NullPointerException e) {
            throw new VacmanException(i18n.getText("vacationmanager.rest.error.invalid.definition.id"));
        }

        // The update runs only when a definition was found, its vacation type is RECURRING and the
        // bean's user id matches the stored owner. Every other case, including a missing
        // definition, throws with the invalid-model message.
        if (definitionModel != null &&
                definitionModel.getVacationTypeModel().getKindType() == VacationKindType.RECURRING &&
                userVacationDefinitionBean.getUserId().equals(definitionModel.getUserId())) {
            // The id, dates, owner and vacation type are copied from the stored definition, so the
            // request can change nothing but dayLimit.
            definitionModel = userVacationDefinitionService.update(
                    UserVacationDefinitionModel.builder()
                            .id(definitionModel.getId())
                            .startDate(definitionModel.getStartDate())
                            .endDate(definitionModel.getEndDate())
                            .userId(definitionModel.getUserId())
                            .vacationTypeModel(definitionModel.getVacationTypeModel())
                            .dayLimit(BigDecimal.valueOf(userVacationDefinitionBean.getDayLimit().doubleValue()))
                            .build()
            );
        } else {
            throw new VacmanException(i18n.getText("vacationmanager.rest.error.invalid.definition.model"));
        }
        return new UserVacationDefinitionBean(definitionModel);
    }

    /**
     * Merges request and stored values. The end date comes from the request only when the vacation
     * type has an end date, and entitled days only when it has a day limit; otherwise the stored
     * values remain. For a type without an end date, a request ending in December leaves the
     * stored end date unchanged, while the start date is always taken from the request.
     */
    protected UserVacationInstanceModel prepareOneTimeInstance(UserVacationInstanceUpdateRequestBean updateRequestBean,
                                                               UserVacationInstanceModel instanceModel) {
        boolean hasEndDate = instanceModel.getUserVacationDefinitionModel().getVacationTypeModel().isHasEndDate();
        boolean hasDayLimit = instanceModel.getUserVacationDefinitionModel().getVacationTypeModel().isHasDayLimit();

        LocalDate endDate = hasEndDate ? updateRequestBean.getEndLocalDate() : instanceModel.getPeriodEndDate();
        BigDecimal entitledDays = hasDayLimit
                ? BigDecimal.valueOf(updateRequestBean.getEntitledDays().doubleValue())
                : instanceModel.getEntitledDays();

        return
                UserVacationInstanceModel.builder()
                        .periodStartDate(updateRequestBean.getStartLocalDate())
                        .periodEndDate(endDate)
                        .entitledDays(entitledDays)
                        .carryOverDays(instanceModel.getCarryOverDays())
                        .carryOverMinutes(instanceModel.getCarryOverMinutes())
                        .usedDays(instanceModel.getUsedDays())
                        .usedMinutes(instanceModel.getUsedMinutes())
                        .availableDays(BigDecimal.valueOf(updateRequestBean.getAvailableDays().doubleValue()))
                        .availableMinutes(updateRequestBean.getAvailableMinutes())
                        .id(instanceModel.getId()).build();
    }

    public UserVacationService getUserVacationService() {
        return userVacationService;
    }

    /**
     * Each setter overwrites the collaborator that the constructor injected, and every later call
     * uses the new one.
     */
    public void setUserVacationService(UserVacationService userVacationService) {
        this.userVacationService = userVacationService;
    }

    public void setVacationKindManager(VacationTypeManager vacationKindManager) {
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public UserVacationManager getUserVacationManager() {
        return userVacationManager;
    }

    public void setUserVacationManager(UserVacationManager userVacationManager) {
        this.userVacationManager = userVacationManager;
    }

    public UserVacationDefinitionService getUserVacationDefinitionService() {
        return userVacationDefinitionService;
    }

    public void setUserVacationDefinitionService(UserVacationDefinitionService userVacationDefinitionService) {
        this.userVacationDefinitionService = userVacationDefinitionService;
    }

    public UserVacationInstanceService getUserVacationInstanceService() {
        return userVacationInstanceService;
    }

    public void setUserVacationInstanceService(UserVacationInstanceService userVacationInstanceService) {
        this.userVacationInstanceService = userVacationInstanceService;
    }

    public VacationDocumentService getVacationDocumentService() {
        return vacationDocumentService;
    }

    public void setVacationDocumentService(VacationDocumentService vacationDocumentService) {
        this.vacationDocumentService = vacationDocumentService;
    }

}
