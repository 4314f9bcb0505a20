/*
 * Holds one period's vacation balance for a user's definition: entitled, carried-over, used and
 * available amounts in days and minutes. It is built from the persisted entity or through the
 * builder. The class has no setters, so getPreinitializedBuilder copies the current values into a
 * builder; callers can then change some fields and build a new instance without touching this one.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.config.IssueTypeManager;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@AllArgsConstructor
@Getter
@Builder
public class UserVacationInstanceModel {
    private Integer id;
    private LocalDate periodStartDate;
    private LocalDate periodEndDate;
    private BigDecimal entitledDays;
    private BigDecimal carryOverDays;
    /**
     * carryOverMinutes and usedMinutes are primitives, while availableMinutes is an Integer and
     * can hold null.
     */
    private int carryOverMinutes;
    private BigDecimal usedDays;
    private BigDecimal availableDays;
    private int usedMinutes;
    private Integer availableMinutes;
    private UserVacationDefinitionModel userVacationDefinitionModel;

    public UserVacationInstanceModel(UserVacationInstanceEntity entity, IssueTypeManager issueTypeManager) {
        this.id = entity.getID();
        this.periodStartDate = DateConverter.toLocalDate(entity.getPeriodStartDate());
        this.periodEndDate = DateConverter.toLocalDate(entity.getPeriodEndDate());
        // Day amounts are wrapped with BigDecimal.valueOf, which for a double goes through its
        // decimal string, so 2.5 becomes exactly 2.5.
        this.entitledDays = BigDecimal.valueOf(entity.getEntitledDays());
        this.carryOverDays = BigDecimal.valueOf(entity.getCarryOverDays());
        this.carryOverMinutes = entity.getCarryOverMinutes();
        this.usedDays = BigDecimal.valueOf(entity.getUsedDays());
        this.availableDays = BigDecimal.valueOf(entity.getAvailableDays());
        this.usedMinutes = entity.getUsedMinutes();
        this.availableMinutes = entity.getAvailableMinutes();
        if (entity.getUserVacationDefinition() != null) {
            // The nested definition is built with the same IssueTypeManager; an entity without a
            // definition leaves the field null.
            this.userVacationDefinitionModel = new UserVacationDefinitionModel(entity.getUserVacationDefinition(), issueTypeManager);
        }
    }

    /**
     * The builder receives the same object references, so the new instance shares the definition
     * model with this one.
     */
    public UserVacationInstanceModelBuilder getPreinitializedBuilder() {
        return UserVacationInstanceModel.builder()
                .id(this.id)
                .periodStartDate(this.periodStartDate)
                .periodEndDate(this.periodEndDate)
                .entitledDays(this.entitledDays)
                .carryOverDays(this.carryOverDays)
                .carryOverMinutes(this.carryOverMinutes)
                .availableDays(this.availableDays)
                .usedDays(this.usedDays)
                .usedMinutes(this.usedMinutes)
                .availableMinutes(this.availableMinutes)
                .userVacationDefinitionModel(this.userVacationDefinitionModel);
    }
}
