package pl.com.tt.apdc.vacationmanager.core.rest.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Describes one integrity check task: the key a client passes to run it and its display name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "IntegrityCheckInfoBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"key", "name"})
public class IntegrityCheckInfoBean {

  private String key;
  private String name;
}
