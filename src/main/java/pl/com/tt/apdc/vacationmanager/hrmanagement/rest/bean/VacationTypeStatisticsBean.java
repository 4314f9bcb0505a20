/*
 * Serves one vacation type's statistics as a list of per-user instance beans plus pagination,
 * written by JAXB in the order vacationType, userInstances, pagination. Callers set the type and
 * pagination through the Lombok setters and append users with addUserInstance.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.PaginationBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean;

@XmlRootElement(name = VacationTypeStatisticsBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@Data
@XmlType(name = "", propOrder = {
        VacationTypeStatisticsBean.FIELD_VACATION_TYPE,
        VacationTypeStatisticsBean.FIELD_USER_INSTANCES,
        VacationTypeStatisticsBean.FIELD_PAGINATION
})
public class VacationTypeStatisticsBean {

    public static final String BEAN_NAME = "VacationTypeStatisticsBean";
    public static final String FIELD_VACATION_TYPE = "vacationType";
    public static final String FIELD_USER_INSTANCES = "userInstances";
    public static final String FIELD_PAGINATION = "pagination";

    private VacationTypeBean vacationType;
    private List<UserInstancesBean> userInstances;
    private PaginationBean pagination;

    // Creating the list here lets addUserInstance append without a null check; vacationType and
    // pagination stay null until set.
    public VacationTypeStatisticsBean(){
        super();
        this.userInstances = new LinkedList<>();
    }

    // Keeps insertion order and accepts duplicates.
    public void addUserInstance(UserInstancesBean userInstancesBean){
        userInstances.add(userInstancesBean);
    }
}
