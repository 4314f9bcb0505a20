package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import com.atlassian.jira.user.ApplicationUser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.vacmanuser.model.VacmanUserModel;

/**
 * A Jira user as JSON (JAXB and Gson): plain fields only, so it serialises without the user object.
 * A null user (e.g. a document without a supervisor, or a vacation user whose Jira user is gone)
 * gives a bean whose fields are all null.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = UserBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {UserBean.FIELD_ID, UserBean.FIELD_NAME, UserBean.FIELD_DISPLAY_NAME})
public class UserBean {

    public static final String BEAN_NAME = "User";

    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DISPLAY_NAME = "displayName";

    private Long id;
    private String name;
    private String displayName;

    public UserBean(ApplicationUser user) {
        if (user != null) {
            this.id = user.getId();
            this.name = user.getName();
            this.displayName = user.getDisplayName();
        }
    }

    public UserBean(VacmanUserModel vacmanUser) {
        this(vacmanUser.getUser());
    }
}
