/*
 * Holds one user's statistics for JAXB output: vacation instances grouped by vacation type id,
 * plus free days. Free days are stored as strings and converted through DateConverter in the
 * explicit getter and setter. Callers therefore work with LocalDate while the serialized field is
 * text.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@XmlRootElement(name = "UserStatisticsBean")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
@XmlType(name = "", propOrder = {
        "user",
        "vacationTypeInstances",
        "freeDays"
})
public class UserStatisticsBean {

    private UserBean user;
    private Map<Integer, VacationTypeInstancesBean> vacationTypeInstances;
    // dates are kept as strings for serialization
    private List<String> freeDays;


    // Keys the map by the type's id, so a second bean with the same id replaces the first. The map
    // must already be set through setVacationKindInstances, since no constructor creates it.
    public void addVacationKindInstance(VacationTypeInstancesBean vacationTypeInstancesBean){
        vacationTypeInstances.put(vacationTypeInstancesBean.getVacationType().getId(), vacationTypeInstancesBean);
    }

    // Builds a new LocalDate list on each call, so edits to the result do not reach the stored
    // strings; null stays null.
    public List<LocalDate> getFreeDays() {
        if (freeDays == null){
            return null;
        }
        return freeDays.stream().map(DateConverter::stringToLocalDate).collect(Collectors.toList());
    }

    // Converts each date to its string form in list order.
    public void setFreeDays(List<LocalDate> freeDays) {
        if (freeDays == null){
            this.freeDays = null;
        }else{
            this.freeDays = freeDays.stream().map(DateConverter::toString).collect(Collectors.toList());
        }
    }

    public void setVacationKindInstances(Map<Integer, VacationTypeInstancesBean> vacationTypeInstances) {
        if (vacationTypeInstances == null){
            this.vacationTypeInstances = null;
        }else{
            this.vacationTypeInstances = vacationTypeInstances;
        }
    }

}
