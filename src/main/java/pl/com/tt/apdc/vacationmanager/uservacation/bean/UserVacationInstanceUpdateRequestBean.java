package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * 
 * Bean udostępniona API dla metody modyfikującej egzemplarz definicji przysługujących pracownikowi dni urlopo-wych.
 *
 */
@Data
@XmlRootElement(name = UserVacationInstanceUpdateRequestBean.BEAN_NAME)
@XmlType(name = "", propOrder = {
		UserVacationInstanceUpdateRequestBean.FIELD_START_DATE,
		UserVacationInstanceUpdateRequestBean.FIELD_END_DATE,
		UserVacationInstanceUpdateRequestBean.FIELD_AVAILABLE_DAYS,
        UserVacationInstanceUpdateRequestBean.FIELD_AVAILABLE_MINUTES,
        UserVacationInstanceUpdateRequestBean.FIELD_ENTITLED_DAYS
})
public class UserVacationInstanceUpdateRequestBean {
	// The root element name has no "Bean" suffix, unlike the class name. Clients must send this
	// exact element name.
	public static final String BEAN_NAME = "UserVacationInstanceUpdateRequest";
	public static final String FIELD_START_DATE = "startDate";
	public static final String FIELD_END_DATE = "endDate";
	public static final String FIELD_AVAILABLE_DAYS = "availableDays";
	public static final String FIELD_AVAILABLE_MINUTES = "availableMinutes";
	public static final String FIELD_ENTITLED_DAYS = "entitledDays";
	
	// Początek okresu, do którego przypisane są dni wolne.
	private String startDate;
	// Koniec okresu, do którego przypisane są dni wolne.
	private String endDate;
	// Liczba aktualnie dostępnych dni wolnych.
	private Double availableDays;
	// Liczba aktualnie dostępnych minut wolnych.
	private Integer availableMinutes;
	// Liczba aktualnie maksymalnie przysługujących rocznie dni wolnych.
	private Double entitledDays;

	// JAXB needs a public no-arg constructor to unmarshal the request.
	public UserVacationInstanceUpdateRequestBean() {
	}

	// Returns null when the request has no start date. Otherwise the text must be in
	// DateConverter's format to parse.
	@XmlTransient
	public LocalDate getStartLocalDate() { return (this.startDate != null) ? DateConverter.stringToLocalDate(this.startDate) : null; }

	@XmlTransient
	public LocalDate getEndLocalDate() { return (this.endDate != null) ? DateConverter.stringToLocalDate(this.endDate) : null; }

	// Null is kept as null, so an absent date stays absent in the request.
	public void setStartLocalDate(LocalDate date) {
		this.startDate = (date != null) ? DateConverter.toString(date) : null;
	}

	public void setEndLocalDate(LocalDate date) {
		this.endDate = (date != null) ? DateConverter.toString(date) : null;
	}
}
