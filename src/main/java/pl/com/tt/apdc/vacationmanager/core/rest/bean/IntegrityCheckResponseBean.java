/*
 * Wraps the integrity check tasks in one JAXB root element, so a REST response can return them as
 * a single object.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The list of available integrity check tasks.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "IntegrityCheckResponseBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"tasks"})
public class IntegrityCheckResponseBean {

  // The all-arguments constructor stores the given list reference as it is, without copying it.
  private List<IntegrityCheckInfoBean> tasks;
}
