/*
 * Groups one vacation type's instance beans for serialization; UserStatisticsBean stores these in
 * a map keyed by the type's id. Only getters are generated, so in code the contents change only
 * through the constructors and addInstance.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceResponseBean;

@XmlRootElement(name = "UserInstancesBean")
@XmlAccessorType(XmlAccessType.FIELD)
@NoArgsConstructor
@Getter
@XmlType(name = "", propOrder = {
        "vacationType",
        "instances"
})
public class VacationTypeInstancesBean {

    private VacationTypeBean vacationType;
    private List<UserVacationInstanceResponseBean> instances;

    // Stores the given type bean as is and starts an empty list; the no-arg constructor leaves
    // instances null, so addInstance needs this constructor.
    public VacationTypeInstancesBean(VacationTypeBean vacationType) {
        this.vacationType = vacationType;
        this.instances = new LinkedList<>();
    }

    public void addInstance(UserVacationInstanceResponseBean userVacationInstanceResponseBean){
        instances.add(userVacationInstanceResponseBean);
    }
}
