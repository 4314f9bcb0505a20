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
 * The outcome of one integrity check task: the task and the messages describing what it found and
 * fixed.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "IntegrityCheckResultBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"info", "messages"})
public class IntegrityCheckResultBean {

  private IntegrityCheckInfoBean info;
  private List<String> messages;
}
