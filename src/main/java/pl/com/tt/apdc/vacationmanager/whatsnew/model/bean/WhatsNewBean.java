/*
 * Carries the version names, per-version details and an expanded-versions count, built through
 * Lombok's builder and bound by JAXB through its fields.
 */
package pl.com.tt.apdc.vacationmanager.whatsnew.model.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class WhatsNewBean {
    /**
     * Field access binds package-private fields too, since it covers every non-static,
     * non-transient field.
     */
    Integer expandedVersions;
    private List<String> versions;
    List<VersionInfoBean> versionsInfo;
}
