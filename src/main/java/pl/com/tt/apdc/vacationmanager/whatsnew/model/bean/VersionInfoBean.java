package pl.com.tt.apdc.vacationmanager.whatsnew.model.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One version's entry in What's New: the version, its header text and its bullet points.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class VersionInfoBean {
    private String version;
    private String header;
    private List<VersionInfoBulletPointsBean> content;
}
