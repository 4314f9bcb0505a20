/*
 * Request body carrying a single day limit for updating a vacation definition, bound to XML by
 * field. ConstructorProperties reuses FIELD_DAY_LIMIT, so the one-argument constructor's parameter
 * is named dayLimit for frameworks that construct by name.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.beans.ConstructorProperties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties(VacationDefinitionUpdateBean.FIELD_DAY_LIMIT)))
@NoArgsConstructor
@Data
@ToString
@XmlRootElement(name = VacationDefinitionUpdateBean.BEAN_VACATION_DEFINITION_UPDATE_BEAN)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        VacationDefinitionUpdateBean.FIELD_DAY_LIMIT
})
public class VacationDefinitionUpdateBean {
    public static final String BEAN_VACATION_DEFINITION_UPDATE_BEAN = "VacationDefinitionUpdateBean";
    public static final String FIELD_DAY_LIMIT = "dayLimit";

    // A boxed Double, so a request without this element leaves it null rather than 0.
    private Double dayLimit;
}
