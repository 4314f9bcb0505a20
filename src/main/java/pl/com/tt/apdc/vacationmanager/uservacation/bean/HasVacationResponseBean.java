package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether a user is on leave now or has leave coming, with the user picker warning text for it.
 * A new bean says no leave and has no message.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = HasVacationResponseBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {HasVacationResponseBean.FIELD_HAS_VACATION, HasVacationResponseBean.FIELD_MESSAGE})
public class HasVacationResponseBean {

    public static final String BEAN_NAME = "HasVacationResponse";

    public static final String FIELD_HAS_VACATION = "hasVacation";
    public static final String FIELD_MESSAGE = "message";

    private boolean hasVacation = false;
    private String message;
}
