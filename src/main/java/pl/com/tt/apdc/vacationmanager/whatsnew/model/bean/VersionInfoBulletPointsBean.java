/*
 * Holds the title, description and link fields of one bullet point as a Lombok data class with a
 * builder, which JAXB maps field by field.
 */
package pl.com.tt.apdc.vacationmanager.whatsnew.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * JAXB needs the no-args constructor to create instances, and field access binds the private
 * fields directly rather than through getters.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class VersionInfoBulletPointsBean {
    private String title;
    private String description;
    private String documentationLink;
    private String supportLink;
    private String link;
    private String linkLabel;
}
