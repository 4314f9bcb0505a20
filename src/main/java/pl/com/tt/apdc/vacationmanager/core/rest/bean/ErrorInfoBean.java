package pl.com.tt.apdc.vacationmanager.core.rest.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One error of an ErrorContainerBean: its type (an error enum name), the message shown to the user
 * and, where the error concerns one input, the name of that field (null otherwise).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "ErrorInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"type", "message", "field"})
public class ErrorInfoBean {

  private String type;
  private String message;
  private String field;

  public ErrorInfoBean(String type, String message) {
    this(type, message, null);
  }
}
