/*
 * One vacation instance's period and balances, with days as Double and minutes as Integer; values
 * are fixed at construction and exposed only through getters.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.db.query.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The generated constructor takes arguments in field declaration order, so reordering fields
 * changes its signature.
 */
@AllArgsConstructor
@Getter
public class UserVacationInstanceDTO {

  private Integer id; //instance id
  private Date periodStartDate;
  private Date periodEndDate;
  private Double entitledDays;
  private Double carryOverDays;
  private Integer carryOverMinutes;
  private Double usedDays;
  private Double availableDays;
  private Integer usedMinutes;
  private Integer availableMinutes;
  private Integer userVacationDefinitionId;

}
