/*
 * Copies a Jira ApplicationUser's id, user name and display name into a JAXB-annotated bean,
 * written in that field order. The no-argument constructor lets JAXB create an empty bean and fill
 * its fields.
 */
package pl.com.tt.apdc.vacationmanager.vacmanuser.rest.bean;

import com.atlassian.jira.user.ApplicationUser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * JSON view of a Jira user: its id, user name and display name.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = "ApplicationUser")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "id",
        "name",
        "displayName"
})
public class ApplicationUserBean {

    private Long id;
    private String name;
    private String displayName;

    // Reads the three values once when built, so the bean does not follow later changes to the
    // user. A null user throws NullPointerException.
    public ApplicationUserBean(ApplicationUser user) {
        this.id = user.getId();
        this.name = user.getName();
        this.displayName = user.getDisplayName();
    }
}
