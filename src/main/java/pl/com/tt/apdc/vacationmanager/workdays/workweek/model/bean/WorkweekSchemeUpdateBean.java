package pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.NoArgsConstructor;

/**
 * Body of a partial workweek scheme update. Every field starts null; the fields the client leaves
 * out are filled from the stored scheme before the update.
 */
@XmlRootElement(name = WorkweekSchemeUpdateBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@NoArgsConstructor
public class WorkweekSchemeUpdateBean extends WorkweekSchemeBean {

    public static final String BEAN_NAME = "WorkweekSchemeUpdate";
}
