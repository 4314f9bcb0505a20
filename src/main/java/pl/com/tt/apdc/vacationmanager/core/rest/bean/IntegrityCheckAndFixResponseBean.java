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
 * The results of the integrity check tasks that were run, in the order they ran.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "IntegrityCheckAndFixResponseBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"results"})
public class IntegrityCheckAndFixResponseBean {

  private List<IntegrityCheckResultBean> results;
}
