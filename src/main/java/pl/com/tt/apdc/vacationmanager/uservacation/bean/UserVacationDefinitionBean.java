/*
 * Transfer object for one user's vacation definition, exposed over XML with its dates held as
 * strings. It is filled either through the all-args constructor or from a
 * UserVacationDefinitionModel, copying id, user, day limit, vacation type and dates. The second
 * model constructor also resolves the user name through Jira's UserManager. The LocalDate
 * accessors convert between the stored strings and LocalDate through DateConverter, so callers
 * work with dates while the serialised form stays textual.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import com.atlassian.jira.user.util.UserManager;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = UserVacationDefinitionBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { UserVacationDefinitionBean.FIELD_ID, UserVacationDefinitionBean.FIELD_VACATION_TYPE_ID, UserVacationDefinitionBean.FIELD_USER_ID, UserVacationDefinitionBean.FIELD_USER_NAME,
   UserVacationDefinitionBean.FIELD_VACATION_TYPE_NAME, UserVacationDefinitionBean.FIELD_START_DATE,
   UserVacationDefinitionBean.FIELD_END_DATE, UserVacationDefinitionBean.FIELD_DAY_LIMIT })
public class UserVacationDefinitionBean {

   public static final String BEAN_NAME = "UserVacationDefinitionBean";
   public static final String FIELD_ID = "id";
   public static final String FIELD_VACATION_TYPE_ID = "vacationTypeId";
   public static final String FIELD_USER_ID = "userId";
   public static final String FIELD_USER_NAME = "userName";
   public static final String FIELD_VACATION_TYPE_NAME = "vacationTypeName";
   public static final String FIELD_START_DATE = "startDate";
   public static final String FIELD_END_DATE = "endDate";
   public static final String FIELD_DAY_LIMIT = "dayLimit";

   private Integer id;
   private Integer vacationTypeId;
   private Long userId;
   private String userName;
   private String vacationTypeName;
   private String startDate;
   private String endDate;
   private Double dayLimit;

   // The model, its day limit and its vacation type model must be non-null, since each is
   // dereferenced here. userName is left null by this constructor.
   public UserVacationDefinitionBean(UserVacationDefinitionModel model) {
      this.id = model.getId();
      this.userId = model.getUserId();
      // doubleValue() widens whatever numeric type the model holds, so a limit of 26 becomes 26.0.
      this.dayLimit = model.getDayLimit().doubleValue();
      this.vacationTypeName = model.getVacationTypeModel().getName();
      this.vacationTypeId = model.getVacationTypeModel().getId();
      // Routing the dates through the LocalDate setters turns null model dates into null strings
      // instead of passing them to DateConverter.
      setEndLocalDate(model.getEndDate());
      setStartLocalDate(model.getStartDate());
   }

   public UserVacationDefinitionBean(UserVacationDefinitionModel model, final UserManager userManager) {
      this(model);
      // Relies on the userId already copied by this(model). Optional.get() throws
      // NoSuchElementException when no user has that id.
      this.userName = userManager.getUserById(this.userId).get().getUsername();
   }

   // This is a derived view over endDate rather than a field, so with field access it never
   // appears in the XML.
   public LocalDate getEndLocalDate() {
      return DateConverter.stringToLocalDate(this.endDate);
   }

   // Null is handled explicitly, so DateConverter.toString never receives a null date.
   public void setEndLocalDate(LocalDate date) {
      if (date == null) {
         this.endDate = null;
      } else {
         this.endDate = DateConverter.toString(date);
      }
   }

   public LocalDate getStartLocalDate() {
      return DateConverter.stringToLocalDate(this.startDate);
   }

   public void setStartLocalDate(LocalDate date) {
      if (date == null) {
         this.startDate = null;
      } else {
         this.startDate = DateConverter.toString(date);
      }
   }
}
