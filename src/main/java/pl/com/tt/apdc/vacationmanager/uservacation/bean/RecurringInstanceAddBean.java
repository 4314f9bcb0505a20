/*
 * JAXB- and Lombok-annotated holder for a RecurringInstanceAdd XML element that carries an
 * entitlement both in days and in minutes. Lombok @Data generates the accessors, equals, hashCode
 * and toString.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;

@Data
@XmlRootElement(name = RecurringInstanceAddBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { RecurringInstanceAddBean.FIELD_ENTITLED_DAYS, RecurringInstanceAddBean.FIELD_ENTITLED_MINUTES })
public class RecurringInstanceAddBean {
	
	public static final String BEAN_NAME = "RecurringInstanceAdd";
	
	// These constants are reused in propOrder, so with field access they must match the field
	// names below exactly.
	public static final String FIELD_ENTITLED_DAYS = "entitledDays";
	public static final String FIELD_ENTITLED_MINUTES = "entitledMinutes";

	// Boxed types let either value stay null when it is absent from the input.
	private Double entitledDays;
	private Integer entitledMinutes;

}
