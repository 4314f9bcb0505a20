/*
 * Backs the admin form that creates a vacation type; request values reach the fields through the
 * setters. doValidation checks the fields only when the submitted action is "next", and doExecute
 * then passes a VacationTypeCreateBean built from them to VacationTypeManager and redirects to the
 * type list. Any other action value, or none, just shows the form again without validating or
 * saving. The period start date arrives without a year, and the current year from TimeService is
 * prefixed both for validation and for the bean.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;

import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeCreateBean;
import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeManager;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.TimeService;

/**
 * This action adds a new vacation kind to the system.
 */
@Scanned
public class AddVacationType extends ActionSupport {

  private String issueTypeName;
  private String issueTypeDescription;
  private final I18nHelper i18n;
  private final VacationTypeFinder vacationKindFinder;
  private final VacationTypeManager vacationKindManager;
  private final IssueTypeManager issueTypeManager;
  private final TimeService timeService;

  /**
   * Form state for the type being created. Any of these may be null when the matching request
   * value is absent. getVacationTypeCreateBean copies them unchanged, except for the period start
   * date.
   */
  private VacationKindType kindType;
  private Integer periodValue;
  private String periodStartDate;
  private Boolean carryOver;
  private Boolean validThrough;
  private Boolean hasDayLimit;
  private Double defaultDayLimit;
  private Boolean useWorklog;
  private VacationDocumentPeriodType vacationDocumentPeriodType;

  /**
   * Instantiates a new Add vacation type.
   *
   */
  @Inject
  public AddVacationType(@ComponentImport I18nHelper i18nHelper,
                         VacationTypeFinder vacationKindFinder,
                         VacationTypeManager vacationKindManager,
                         @ComponentImport IssueTypeManager issueTypeManager,
                         TimeService timeService
                         ) {
    this.i18n = i18nHelper;
    this.vacationKindFinder = vacationKindFinder;
    this.vacationKindManager = vacationKindManager;
    this.issueTypeManager = issueTypeManager;
    this.timeService = timeService;
  }

  @Override
  protected void doValidation() {
    // Only a "next" submission is validated, so the first display of the form reports no errors.
    if (requestedActionIsNotNext()) {
      return;
    }

    if (StringUtils.isBlank(issueTypeName)) {
      getErrors().put("issueTypeName", i18n.getText("vacationmanager.action.error.name.empty"));
    } else {
      // An existing issue type with the same name in any letter case, such as "Holiday" against
      // "holiday", is rejected.
      getIssueTypeByNameIgnoreCase(this.issueTypeName) //
          .ifPresent(type -> getErrors().put("issueTypeName", i18n.getText("vacationmanager.action.error.name.exists")));
    }

    // Recurring types need a period length and a start date that parses once the current year is
    // prepended. Two checks may write under the periodStartDate key, and the later message
    // replaces the earlier one in the error map.
    if (kindType == VacationKindType.RECURRING) {
      String correctedPeriodDate = getPeriodStartDateWithCurrentYear();
      if (StringUtils.isBlank(correctedPeriodDate)) {
        getErrors().put("periodStartDate", i18n.getText("vacationmanager.action.error.period.start.date.empty"));
      }
      if (periodValue == null) {
        getErrors().put("periodValue", i18n.getText("vacationmanager.action.error.incorrect.value"));
      }
      if (DateConverter.stringToLocalDate(correctedPeriodDate) == null) {
        getErrors().put("periodStartDate", i18n.getText("vacationmanager.action.error.incorrect.value"));
      }
    }

    // A negative limit is rejected only when a limit applies, that is for recurring types or when
    // the day-limit box is ticked. A null limit, or zero, passes this check.
    if (defaultDayLimitHasToBeDefined() && defaultDayLimitIsInvalid()) {
      getErrors().put("defaultDayLimit", i18n.getText("vacationmanager.action.error.numeric.val.negative"));
    }
  }

  /**
   * The comparison ignores case, so "Next" and "NEXT" also count; a null action counts as not
   * next.
   */
  private boolean requestedActionIsNotNext() {
    return getAction() == null || !getAction().equalsIgnoreCase("next");
  }

  private boolean defaultDayLimitHasToBeDefined() {
    // A null hasDayLimit, as sent by an unticked checkbox, counts as false.
    return Boolean.TRUE.equals(hasDayLimit) || kindType == VacationKindType.RECURRING;
  }

  private boolean defaultDayLimitIsInvalid() {
    return defaultDayLimit != null && defaultDayLimit < 0;
  }

  /**
   * Scans all issue types and returns the first one whose name equals the argument ignoring case,
   * or an empty Optional when none matches.
   */
  private Optional<IssueType> getIssueTypeByNameIgnoreCase(String issueTypeName) {
    return issueTypeManager.getIssueTypes() //
        .stream() //
        .filter(issueType -> issueType.getName().equalsIgnoreCase(issueTypeName)) //
        .findFirst();
  }

  @Override
  public boolean hasPermissionsToView() {
    return isAdmin();
  }

  @Override
  public String doExecute() {
    // Mirrors the check in doValidation, so anything other than "next" renders the input view and
    // creates nothing.
    if (requestedActionIsNotNext()) {
      return "input";
    }

    vacationKindManager.createAndAddToScreen(getVacationTypeCreateBean());
    return getRedirect("/secure/VacationManager.ManageVacationTypes.jspa");
  }

  /**
   * Find all vacation kinds.
   *
   * @return the list
   */
  public List<VacationTypeModel> getVacationKinds() {
    return vacationKindFinder.getAll();
  }

  /**
   * Builds a new bean on every call. The period definition object is taken from the bean itself
   * and filled in place.
   */
  public VacationTypeCreateBean getVacationTypeCreateBean() {
    VacationTypeCreateBean bean = new VacationTypeCreateBean();
    bean.setDefaultDayLimit(this.defaultDayLimit);
    bean.setDescription(this.issueTypeDescription);
    bean.setHasCarryOver(this.carryOver);
    bean.setHasDayLimit(this.hasDayLimit);
    bean.setHasEndDate(this.validThrough);
    bean.setKindType(this.kindType);
    bean.setName(this.issueTypeName);
    bean.getPeriodDefinition().setStartDate(getPeriodStartDateWithCurrentYear());
    // The period type is always MONTHS, whatever the kind type. periodValue is copied as stored,
    // so it can be null even though the getter shows 12.
    bean.getPeriodDefinition().setType(PeriodDefinitionValueType.MONTHS);
    bean.getPeriodDefinition().setValue(this.periodValue);
    bean.setVacationDocumentPeriodType(this.vacationDocumentPeriodType);
    bean.setUseWorklog(this.useWorklog);
    return bean;
  }

  /**
   * Add current year to date startDate
   *
   */
  private String getPeriodStartDateWithCurrentYear() {
    // Takes the year from TimeService rather than reading the clock directly, then joins it to the
    // stored month-day text with a dash. A null periodStartDate appends the text "null".
    int currentYear = timeService.getLocalDateNow().getYear();
    return currentYear + "-" + this.periodStartDate;
  }

  public String getIssueTypeName() {
    return issueTypeName;
  }

  public void setIssueTypeName(final String issueTypeName) {
    // Trimming here means validation and the saved name both use the name without surrounding
    // spaces, so " Vacation " and "Vacation" collide.
    this.issueTypeName = issueTypeName.trim();
  }

  public String getIssueTypeDescription() {
    return issueTypeDescription;
  }

  public void setIssueTypeDescription(final String issueTypeDescription) {
    this.issueTypeDescription = issueTypeDescription;
  }

  public String getKindType() {
    return kindType != null ? kindType.toString() : null;
  }

  public void setKindType(final String kindType) {
    // Enum.valueOf accepts only the exact constant name and throws IllegalArgumentException for
    // any other string.
    this.kindType = VacationKindType.valueOf(kindType);
  }

  public Integer getPeriodValue() {
    // Shows 12 on the form when no value was set, but the field itself stays null.
    return periodValue == null ? 12 : periodValue;
  }

  public void setPeriodValue(final Integer periodValue) {
    this.periodValue = periodValue;
  }

  public String getPeriodStartDate() {
    return periodStartDate;
  }

  public void setPeriodStartDate(final String periodStartDate) {
    this.periodStartDate = periodStartDate;
  }

  public Boolean getCarryOver() {
    return carryOver;
  }

  public void setCarryOver(final Boolean carryOver) {
    this.carryOver = carryOver;
  }

  public Boolean getValidThrough() {
    return validThrough;
  }

  public void setValidThrough(final Boolean validThrough) {
    this.validThrough = validThrough;
  }

  public Boolean getHasDayLimit() {
    return hasDayLimit;
  }

  public void setHasDayLimit(final Boolean hasDayLimit) {
    this.hasDayLimit = hasDayLimit;
  }

  public Double getDefaultDayLimit() {
    return defaultDayLimit;
  }

  public void setDefaultDayLimit(final Double defaultDayLimit) {
    this.defaultDayLimit = defaultDayLimit;
  }

  public void setVacationDocumentPeriodType(final String vacationDocumentPeriodTypeString) {
    // Uses the same exact-name rule as setKindType.
    this.vacationDocumentPeriodType = VacationDocumentPeriodType.valueOf(vacationDocumentPeriodTypeString);
  }

  public Boolean getUseWorklog() {
    return useWorklog;
  }

  public void setUseWorklog(final Boolean useWorklog) {
    this.useWorklog = useWorklog;
  }
}
