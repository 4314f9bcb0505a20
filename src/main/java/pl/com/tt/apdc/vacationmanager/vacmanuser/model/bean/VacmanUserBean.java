package pl.com.tt.apdc.vacationmanager.vacmanuser.model.bean;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;

/**
 * Mutable form of a vacation user as the DAO stores it: the Jira user's id and the scheme ids.
 */
@Data
@NoArgsConstructor
public class VacmanUserBean {

    private Integer id;
    private Long userId;
    private Integer holidaySchemeId;
    private Integer workweekSchemeId;

    /**
     * A missing user or scheme in the model leaves its id null.
     */
    public VacmanUserBean(VacmanUserModel model) {
        this.id = model.getId();
        this.userId = model.getUser() != null ? model.getUser().getId() : null;
        this.holidaySchemeId = model.getHolidayScheme() != null ? model.getHolidayScheme().getId() : null;
        this.workweekSchemeId = model.getWorkweekScheme() != null ? model.getWorkweekScheme().getId() : null;
    }
}
