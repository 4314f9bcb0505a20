package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import com.opensymphony.workflow.loader.ActionDescriptor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A workflow action available on a vacation document: the id to pass to the status update and the
 * action's name.
 */
@XmlRootElement(name = "ActionResponseBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"id", "name"})
@Data
@NoArgsConstructor
public class ActionResponseBean {

    private int id;
    private String name;

    public ActionResponseBean(ActionDescriptor actionDescriptor) {
        this.id = actionDescriptor.getId();
        this.name = actionDescriptor.getName();
    }
}
