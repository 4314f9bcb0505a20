/*
 * Models an XML response carrying two lists of document status ids, copied from a
 * ConfigurationModel by the one-argument constructor. The no-argument constructor lets JAXB create
 * an instance when reading XML, and the propOrder puts the approved list before the closed list in
 * the output.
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
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@XmlRootElement(name = AdvancedConfigurationResponseBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        AdvancedConfigurationResponseBean.FIELD_DOCUMENT_STATUSES_APPROVED_IDS,
        AdvancedConfigurationResponseBean.FIELD_DOCUMENT_STATUSES_CLOSED_IDS
})
public class AdvancedConfigurationResponseBean {

    // Under FIELD access, propOrder entries must equal the Java field names, so these values must
    // stay in step with the fields below.
    public static final String BEAN_NAME = "AdvancedConfigurationResponse";
    public static final String FIELD_DOCUMENT_STATUSES_APPROVED_IDS = "documentStatusesApprovedIds";
    public static final String FIELD_DOCUMENT_STATUSES_CLOSED_IDS = "documentStatusesClosedIds";

    // These lists start empty rather than null, so a bean built without a configuration serialises
    // with no entries.
    private List<String> documentStatusesApprovedIds = new ArrayList<>();
    private List<String> documentStatusesClosedIds = new ArrayList<>();

    // addAll copies the elements into this bean's own lists, so later changes to the
    // configuration's lists do not show here; a null list from either getter makes
    // ArrayList.addAll throw NullPointerException.
    public AdvancedConfigurationResponseBean(ConfigurationModel configuration) {
        documentStatusesApprovedIds.addAll(configuration.getDocumentStatusesApprovedIds());
        documentStatusesClosedIds.addAll(configuration.getDocumentStatusesClosedIds());
    }
}
