/*
 * Holds a user's vacation definition (vacation type, start and end dates, and day limit), built
 * either through the Lombok builder or from the persisted entity.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.config.IssueTypeManager;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Getter
@AllArgsConstructor
@Builder
public class UserVacationDefinitionModel {
    private Integer id;
    private Long userId;
    private VacationTypeModel vacationTypeModel;
    private LocalDate startDate;
    private LocalDate endDate;
    private BigDecimal dayLimit;

    /**
     * Copies the builder's fields as they are; vacationTypeModel stays null when the builder has
     * none.
     */
    public UserVacationDefinitionModel(UserVacationDefinitionModelBuilder builder) {
        this.id = builder.id;
        this.userId = builder.userId;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.dayLimit = builder.dayLimit;
        if (builder.vacationTypeModel != null) {
            this.vacationTypeModel = builder.vacationTypeModel;
        }
    }

    public UserVacationDefinitionModel(UserVacationDefinitionEntity entity, IssueTypeManager issueTypeManager) {
        this.id = entity.getID();
        this.userId = entity.getUserId();
        this.startDate = DateConverter.toLocalDate(entity.getStartDate());
        // The end date comes from the entity's validThrough value.
        this.endDate = DateConverter.toLocalDate(entity.getValidThrough());
        // A missing limit in the entity becomes zero, so dayLimit is never null on this path,
        // while the builder path can leave it null.
        if (entity.getDayLimit() != null) {
            this.dayLimit = BigDecimal.valueOf(entity.getDayLimit());
        } else {
            this.dayLimit = BigDecimal.ZERO;
        }
        if (entity.getVacationKind() != null) {
            // The vacation type is resolved with IssueTypeManager; with no kind on the entity, the
            // field stays null.
            this.vacationTypeModel = new VacationTypeModel(entity.getVacationKind(), issueTypeManager);
        }
    }

}
