package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request to move a vacation document through a workflow action. The document is found by id when
 * one is given, otherwise by issue key. A blank comment means no comment is added.
 */
@XmlRootElement(name = "VacationDocumentUpdateStatusBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"id", "issueKey", "actionId", "comment"})
@Data
@NoArgsConstructor
public class VacationDocumentUpdateStatusBean {

    private Integer id;
    private String issueKey;
    private int actionId;
    private String comment;
}
