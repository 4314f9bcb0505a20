/*
 * Request and response body of the bulk scheme endpoints; Lombok generates its accessors, and JAXB
 * binds the fields directly, userNames before schemeId.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@XmlRootElement(name = "UsersScheme")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "userNames",
        "schemeId"
})
public class UsersSchemeBean {

    // Holds the requested names on input; in the response it holds only the names whose update
    // succeeded.
    private List<String> userNames;
    private Integer schemeId;
}
