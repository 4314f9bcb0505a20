/*
 * Flattens a UserVacationTime into a serializable summary of one user's entitled, available,
 * carried-over and used time, with day amounts as Double and minute amounts as Integer.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationTime;

@XmlRootElement(name = "UserVacationTimeData")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
@NoArgsConstructor
public class UserVacationTimeDataBean {

    private UserBean user;
    private Double entitledDays;
    private Double availableDays;
    private Integer availableMinutes;
    private Double carryOverDays;
    private Integer carryOverMinutes;
    private Double usedDays;
    private Integer usedMinutes;
    private Boolean hasDefinition;

    /**
     * Calls doubleValue on each day amount, so those getters must not return null. Minute values
     * are copied as they are and may be null. hasDefinition is not set here and stays null until
     * its setter runs.
     */
    public UserVacationTimeDataBean(UserVacationTime userVacationTime) {
        this.user = new UserBean(userVacationTime.getUser());
        this.entitledDays = userVacationTime.getEntitledDays().doubleValue();
        this.availableDays = userVacationTime.getAvailableDays().doubleValue();
        this.availableMinutes = userVacationTime.getAvailableMinutes();
        this.carryOverDays = userVacationTime.getCarryOverDays().doubleValue();
        this.carryOverMinutes = userVacationTime.getCarryOverMinutes();
        this.usedDays = userVacationTime.getUsedDays().doubleValue();
        this.usedMinutes = userVacationTime.getUsedMinutes();
    }
}
