/*
 * Carries the initial setup request, a project and a vacation type, bound to an XML element named
 * InitSetup through JAXB, with Lombok generating accessors, equality and both constructors.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;

@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = InitSetupBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        InitSetupBean.FIELD_PROJECT,
        InitSetupBean.FIELD_VACATION_TYPE
})
public class InitSetupBean {
    // The propOrder constants must equal the field names because JAXB binds the fields directly
    // here; renaming a field without its constant breaks the binding.
    public static final String BEAN_NAME = "InitSetup";
    public static final String FIELD_PROJECT = "project";
    public static final String FIELD_VACATION_TYPE = "vacationType";
    private ProjectBean project;
    private VacationTypeCreateBean vacationType;

}
