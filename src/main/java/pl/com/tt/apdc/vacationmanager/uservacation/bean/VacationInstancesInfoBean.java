/*
 * Wraps the per-vacation-type instance beans in a single JAXB root element named by BEAN_NAME. The
 * shared constants keep the element name, the property order and the constructor parameter name in
 * step. Lombok supplies the constructors and accessors, except for the hand-written setter.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationTypeInstancesBean;

/**
 * ConstructorProperties names the all-args constructor's single parameter as the vacationInstances
 * property, so bean-aware mappers can build the object through it. That constructor stores the
 * given list as is, without the copy the setter makes.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({VacationInstancesInfoBean.FIELD_VACATION_INSTANCES})), access = AccessLevel.PUBLIC)
@NoArgsConstructor(access = AccessLevel.PUBLIC)
@Data
@XmlRootElement(name = VacationInstancesInfoBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
        propOrder = {VacationInstancesInfoBean.FIELD_VACATION_INSTANCES})
public class VacationInstancesInfoBean {
    public static final String BEAN_NAME = "VacationInstancesInfo";

    public static final String FIELD_VACATION_INSTANCES = "vacationInstances";

    private List<VacationTypeInstancesBean> vacationInstances;

    // Accepts any Collection and stores a fresh ArrayList copy, so later changes to the caller's
    // collection do not reach this bean, and a Set becomes a List in its iteration order. A null
    // argument throws from the ArrayList constructor.
    public void setVacationInstances(Collection<VacationTypeInstancesBean> vacationInstances) {
        this.vacationInstances = new ArrayList<>(vacationInstances);
    }
}
