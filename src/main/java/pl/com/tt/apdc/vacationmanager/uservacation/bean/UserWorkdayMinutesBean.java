/*
 * Holds one user's worked minutes for a single date, with the date kept as a string, for XML
 * binding by field. The ConstructorProperties names let a framework match the all-arguments
 * constructor's parameters as userId, date, workMinutes.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.beans.ConstructorProperties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"userId", "date", "workMinutes"})))
@NoArgsConstructor
@XmlRootElement(name = "UserWorkdayMinutesBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "userId",
        "date",
        "workMinutes"
})
public class UserWorkdayMinutesBean {
    // These are primitives, so an instance from the no-argument constructor reports 0 for userId
    // and workMinutes, not null.
    private long userId;
    private String date;
    private int workMinutes;

    public long getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public int getWorkMinutes() {
        return workMinutes;
    }

}
