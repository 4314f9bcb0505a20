/*
 * Models an XML request carrying two lists of document status ids, read and written through field
 * access with Lombok-generated getters and setters. The propOrder puts the approved list before
 * the closed list.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@XmlRootElement(name = AdvancedConfigurationUpdateBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        AdvancedConfigurationUpdateBean.FIELD_DOCUMENT_STATUSES_APPROVED_IDS,
        AdvancedConfigurationUpdateBean.FIELD_DOCUMENT_STATUSES_CLOSED_IDS
})
public class AdvancedConfigurationUpdateBean {

    public static final String BEAN_NAME = "AdvancedConfigurationUpdate";
    // These values must equal the field names, because propOrder refers to fields under FIELD
    // access.
    public static final String FIELD_DOCUMENT_STATUSES_APPROVED_IDS = "documentStatusesApprovedIds";
    public static final String FIELD_DOCUMENT_STATUSES_CLOSED_IDS = "documentStatusesClosedIds";

    // A newly constructed bean holds empty lists, not null, until JAXB or a setter fills them.
    private List<String> documentStatusesApprovedIds = new ArrayList<>();
    private List<String> documentStatusesClosedIds = new ArrayList<>();
}
