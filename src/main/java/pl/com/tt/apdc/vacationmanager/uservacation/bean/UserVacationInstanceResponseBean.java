/*
 * Carries one user vacation instance to API clients as an XML-bindable response, copying the
 * period and the day and minute balances from a UserVacationInstanceModel and attaching its
 * vacation documents as VacationDocumentBean items. The two model constructors fill the same
 * fields and differ only in where the documents come from: one asks VacationDocumentService for
 * them, the other maps a list of approved document models the caller already has. Dates are held
 * as strings, and the LocalDate accessors convert them through DateConverter.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean.VacationDocumentBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

/**
 * With field access, JAXB binds the private fields directly, so the LocalDate accessors are not
 * part of the XML; propOrder fixes the element order, and each entry must equal a field name.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = UserVacationInstanceResponseBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		UserVacationInstanceResponseBean.FIELD_ID,
		UserVacationInstanceResponseBean.FIELD_START_DATE,
		UserVacationInstanceResponseBean.FIELD_END_DATE,
		UserVacationInstanceResponseBean.FIELD_AVAILABLE_DAYS,
		UserVacationInstanceResponseBean.FIELD_AVAILABLE_MINUTES,
		UserVacationInstanceResponseBean.FIELD_ENTITLED_DAYS,
		UserVacationInstanceResponseBean.FIELD_CARRY_OVER_DAYS,
		UserVacationInstanceResponseBean.FIELD_CARRY_OVER_MINUTES,
		UserVacationInstanceResponseBean.FIELD_USED_DAYS,
		UserVacationInstanceResponseBean.FIELD_USED_MINUTES,
		UserVacationInstanceResponseBean.FIELD_VACATION_DOCUMENTS
})
public class UserVacationInstanceResponseBean {
	// Each FIELD_ constant appears in propOrder, so renaming a field means changing its constant
	// to match, or JAXB will reject the ordering.
	public static final String BEAN_NAME = "UserVacationInstanceResponseBean";
	public static final String FIELD_ID = "id";
	public static final String FIELD_START_DATE = "startDate";
	public static final String FIELD_END_DATE = "endDate";
	public static final String FIELD_AVAILABLE_DAYS = "availableDays";
	public static final String FIELD_AVAILABLE_MINUTES = "availableMinutes";
	public static final String FIELD_ENTITLED_DAYS = "entitledDays";
	public static final String FIELD_CARRY_OVER_DAYS = "carryOverDays";
	public static final String FIELD_CARRY_OVER_MINUTES = "carryOverMinutes";
	public static final String FIELD_USED_DAYS = "usedDays";
	public static final String FIELD_USED_MINUTES = "usedMinutes";
	public static final String FIELD_VACATION_DOCUMENTS = "vacationDocuments";

	private Integer id;
	private String startDate;
	private String endDate;
	private Double availableDays;
	private Integer availableMinutes;
	private Double entitledDays;
	private Double carryOverDays;
	private Integer carryOverMinutes;
	private Double usedDays;
	private Integer usedMinutes;

	// Starts empty so that an instance made by the no-argument constructor, as during
	// unmarshalling, holds an empty list rather than null; both model constructors replace it.
	private List<VacationDocumentBean> vacationDocuments = new ArrayList<>();

	public UserVacationInstanceResponseBean(UserVacationInstanceModel userVacationInstanceModel,
											VacationDocumentService vacationDocumentService) {
		// A null period date leaves the string field null rather than failing.
		this.setStartLocalDate(userVacationInstanceModel.getPeriodStartDate());
		this.setEndLocalDate(userVacationInstanceModel.getPeriodEndDate());
		this.id = userVacationInstanceModel.getId();
		// The day counts go through doubleValue, so a null day count on the model throws
		// NullPointerException, while the Integer minute counts are copied as they are and may
		// stay null.
		this.availableDays = userVacationInstanceModel.getAvailableDays().doubleValue();
		this.availableMinutes = userVacationInstanceModel.getAvailableMinutes();
		this.entitledDays = userVacationInstanceModel.getEntitledDays().doubleValue();
		this.carryOverDays = userVacationInstanceModel.getCarryOverDays().doubleValue();
		this.carryOverMinutes = userVacationInstanceModel.getCarryOverMinutes();
		this.usedDays = userVacationInstanceModel.getUsedDays().doubleValue();
		this.usedMinutes = userVacationInstanceModel.getUsedMinutes();
		// One service lookup per bean; each returned document is wrapped in a new
		// VacationDocumentBean, keeping the order the service returns.
		this.vacationDocuments = vacationDocumentService.getByVacationInstance(userVacationInstanceModel)
				.stream().map(VacationDocumentBean::new).collect(Collectors.toList());
	}

	public UserVacationInstanceResponseBean(UserVacationInstanceModel userVacationInstanceModel,
											List<VacationDocumentApprovedModel> vacationDocumentApprovedModels) {
		this.setStartLocalDate(userVacationInstanceModel.getPeriodStartDate());
		this.setEndLocalDate(userVacationInstanceModel.getPeriodEndDate());
		this.id = userVacationInstanceModel.getId();
		this.availableDays = userVacationInstanceModel.getAvailableDays().doubleValue();
		this.availableMinutes = userVacationInstanceModel.getAvailableMinutes();
		this.entitledDays = userVacationInstanceModel.getEntitledDays().doubleValue();
		this.carryOverDays = userVacationInstanceModel.getCarryOverDays().doubleValue();
		this.carryOverMinutes = userVacationInstanceModel.getCarryOverMinutes();
		this.usedDays = userVacationInstanceModel.getUsedDays().doubleValue();
		this.usedMinutes = userVacationInstanceModel.getUsedMinutes();
		// Maps the given approved documents with no lookup; a null list throws, and an empty one
		// gives an empty vacationDocuments.
		this.vacationDocuments = vacationDocumentApprovedModels
				.stream().map(VacationDocumentBean::new).collect(Collectors.toList());
	}

	// Parses the stored string on every call, so a startDate set through the plain string setter
	// must be in the format DateConverter reads.
	public LocalDate getStartLocalDate() { return (this.startDate != null) ? DateConverter.stringToLocalDate(this.startDate) : null; }

	public LocalDate getEndLocalDate() { return (this.endDate != null) ? DateConverter.stringToLocalDate(this.endDate) : null; }

	public void setStartLocalDate(LocalDate date) {
		this.startDate = (date != null) ? DateConverter.toString(date) : null;
	}

	public void setEndLocalDate(LocalDate date) {
		this.endDate = (date != null) ? DateConverter.toString(date) : null;
	}
}
