/*
 * Response body for a supervisor lookup: the requested user name plus the supervisors as beans.
 * Lombok generates the accessors, and JAXB serializes the fields in user, supervisors order.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;

@Data
@XmlRootElement(name = "UserSupervisors")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "user",
        "supervisors"
})
public class UsersSupervisorsBean {

    private String user;

    private List<ApplicationUserBean> supervisors;

}
