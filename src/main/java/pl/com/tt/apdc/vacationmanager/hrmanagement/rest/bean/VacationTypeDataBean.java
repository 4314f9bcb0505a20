/*
 * Groups per-user time summaries under one vacation type, with optional pagination, for a JAXB
 * REST response; callers build it from a VacationTypeModel and append users.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.PaginationBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;

@XmlRootElement(name = "VacationTypeData")
@XmlAccessorType(XmlAccessType.FIELD)
@NoArgsConstructor
@Data
public class VacationTypeDataBean {

    private VacationTypeBean        vacationType;
    /**
     * Initialized at declaration so both constructors start with an empty list that the add
     * methods can append to.
     */
    private List<UserVacationTimeDataBean> users = new ArrayList<>();
    private PaginationBean pagination;

    public VacationTypeDataBean(VacationTypeModel vacationType) {
        this.vacationType = new VacationTypeBean(vacationType);
    }

    public void addUserTimeData(UserVacationTimeDataBean userVacationTimeDataBean){
        users.add(userVacationTimeDataBean);
    }

    /**
     * Appends in the given order after existing entries; a null list throws NullPointerException.
     */
    public void addAllUserTimeData(List<UserVacationTimeDataBean> userVacationTimeDataBeans){
        users.addAll(userVacationTimeDataBeans);
    }
}
