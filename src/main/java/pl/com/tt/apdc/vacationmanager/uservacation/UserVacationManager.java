/*
 * Creates a vacation definition for a user together with its first vacation instance. The
 * definition is saved first so the instance can point at the stored model and take its day limit.
 * The instance's period end then comes from the definition's end date, from a far-future date, or,
 * for recurring kinds, from the vacation type's period definition. For recurring kinds the
 * recurring service is finally asked to add further instances after the saved one.
 */
package pl.com.tt.apdc.vacationmanager.uservacation;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.RecurringVacationTypeService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Named
public class UserVacationManager
{
    private final UserVacationDefinitionService userVacationDefinitionService;

    private final UserVacationInstanceService userVacationInstanceService;

    private final RecurringVacationTypeService recurringVacationTypeService;

    @Inject
    public UserVacationManager(
        UserVacationDefinitionService userVacationDefinitionService,
        UserVacationInstanceService userVacationInstanceService,
        RecurringVacationTypeService recurringVacationTypeService)
    {
        this.userVacationDefinitionService = userVacationDefinitionService;
        this.userVacationInstanceService = userVacationInstanceService;
        this.recurringVacationTypeService = recurringVacationTypeService;
    }

    /**
     * Returns the saved definition, not the instance, so callers get no handle on the created
     * instance.
     */
    public UserVacationDefinitionModel addVacationDefinitionToUser(UserVacationDefinitionModel userVacationDefinitionModel)
    {
        UserVacationDefinitionModel createdUserVacationDefinitionModel = userVacationDefinitionService.create(userVacationDefinitionModel);

        // The first instance starts with the whole day limit both entitled and available, and
        // nothing carried over or used in days or minutes; dates come from the input model but the
        // day limit and link come from the saved one.
        UserVacationInstanceModel.UserVacationInstanceModelBuilder builder = UserVacationInstanceModel.builder()
            .periodStartDate(userVacationDefinitionModel.getStartDate())
            .periodEndDate(userVacationDefinitionModel.getEndDate())
            .entitledDays(createdUserVacationDefinitionModel.getDayLimit())
            .carryOverDays(BigDecimal.ZERO)
            .carryOverMinutes(0)
            .usedDays(BigDecimal.ZERO)
            .availableDays(createdUserVacationDefinitionModel.getDayLimit())
            .usedMinutes(0)
            .availableMinutes(0)
            .userVacationDefinitionModel(createdUserVacationDefinitionModel);

        // An open-ended definition gets 3000-01-01 as its period end, so the instance always has a
        // concrete end date.
        if (userVacationDefinitionModel.getEndDate() == null)
        {
            builder.periodEndDate(LocalDate.of(3000, 1, 1));
        }

        // For a recurring kind this overrides whichever end date was set above, because the period
        // definition derives the end from the start date alone.
        if (isVacationRecurring(userVacationDefinitionModel))
        {
            LocalDate startDate = DateConverter.toLocalDate(DateConverter.toDate(userVacationDefinitionModel.getStartDate()));
            PeriodDefinitionModel period = userVacationDefinitionModel.getVacationTypeModel().getPeriodDefinition();
            builder.periodEndDate(period.getPeriodEndDate(startDate));
        }

        UserVacationInstanceModel model = builder.build();

        UserVacationInstanceModel newlyCreatedInstance = userVacationInstanceService.create(model);

        // Needs the instance returned by create, so it runs only after the instance has been
        // stored.
        if (isVacationRecurring(userVacationDefinitionModel))
        {
            recurringVacationTypeService.addMissingVacationInstancesAfter(newlyCreatedInstance);
        }

        return createdUserVacationDefinitionModel;
    }

    /**
     * Throws NullPointerException if the definition has no vacation type model; any kind other
     * than RECURRING counts as non-recurring.
     */
    private boolean isVacationRecurring(UserVacationDefinitionModel userVacationDefinitionModel)
    {
        return userVacationDefinitionModel.getVacationTypeModel().getKindType() == VacationKindType.RECURRING;
    }

}
