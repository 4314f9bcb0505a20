/*
 * Carries the request data for updating the groups configuration: the HR group name and a flag for
 * creating schemes, bound to XML in that order through the FIELD_ constants in propOrder.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;

/**
 * The Data representation object for update of definition of groups configuration
 *
 */
@XmlRootElement(name = GroupsConfigurationUpdateBean.BEAN_NAME)
@XmlType(name = "", propOrder = {
        GroupsConfigurationUpdateBean.FIELD_HR_GROUP_NAME,
        GroupsConfigurationUpdateBean.FIELD_CREATE_SCHEMES,
})
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class GroupsConfigurationUpdateBean {

    // The FIELD_ constants below must equal their field names, because JAXB resolves propOrder
    // against fields.
    public static final String BEAN_NAME = "GroupsConfigurationUpdate";

    public static final String FIELD_HR_GROUP_NAME = "hrGroupName";
    private String hrGroupName;

    public static final String FIELD_CREATE_SCHEMES = "createSchemes";
    // A Boolean object rather than a primitive, so input without this element leaves it null
    // instead of false.
    private Boolean createSchemes;
}
