/*
 * XML-bound response that pairs a list of vacation document beans with a list of error infos,
 * serialised in that order under the UpcomingVacations root element.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.RequiredArgsConstructor;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentBean;

@Data
@AllArgsConstructor
@RequiredArgsConstructor
@XmlRootElement(name = UpcomingVacationsBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { UpcomingVacationsBean.FIELD_VACATION_DOCUMENTS, UpcomingVacationsBean.FIELD_ERRORS })
public class UpcomingVacationsBean {
	
	public static final String BEAN_NAME = "UpcomingVacations";
	
	public static final String FIELD_VACATION_DOCUMENTS = "vacationDocuments";
	public static final String FIELD_ERRORS = "errors";
	
	private List<VacationDocumentBean> vacationDocuments;
	private List<ErrorInfoBean> errors;

	// Leaves errors null, so JAXB omits the errors element when this bean is marshalled.
	public UpcomingVacationsBean(List<VacationDocumentBean> vacationDocuments) {
		this.vacationDocuments = vacationDocuments;
	}

}
