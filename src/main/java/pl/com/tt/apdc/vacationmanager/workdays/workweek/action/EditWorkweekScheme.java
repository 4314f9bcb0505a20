/*
 * Applies one edit at a time to an existing workweek scheme: its name, its type or its per-day
 * work minutes, chosen by the submitted action value. Setters fill the edit fields, and the scheme
 * itself is loaded by the inherited setSchemeId. doExecute copies that scheme into a
 * WorkweekSchemeBean, changes one aspect, passes it to WorkweekSchemeManagerService.update and
 * redirects back to the referring page. With no action, or an unrecognised one, the inherited view
 * behaviour runs. Only HR members may use it, which is narrower than the parent view's rule.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.action;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

import webwork.action.ResultException;

@Scanned
public class EditWorkweekScheme extends ViewWorkweekScheme {

  private static final String ACTION_EDIT_NAME = "edit-name";
  private static final String ACTION_EDIT_TYPE = "edit-type";
  private static final String ACTION_EDIT_WORKDAYS = "edit-workdays";

  private final I18nHelper i18nHelper;
  private final WorkweekSchemeManagerService workweekSchemeManagerService;
  private final WorkweekSchemeService workweekSchemeService;

  private String newSchemeName;
  private String newSchemeType;

  /**
   * Per-day minutes filled by the seven day setters for separate-minutes schemes. It starts empty,
   * so a day whose setter is not called has no entry. The type edit also overwrites it.
   */
  private Map<DayOfWeek, Integer> workweekMinutes = new HashMap<>();
  /**
   * Days marked as working for a uniform-minutes scheme, filled by setWorkday.
   */
  private List<DayOfWeek> workingDays = new ArrayList<>();
  private int workMinutesForAllWorkingDays;

  @Inject
  public EditWorkweekScheme(
      @ComponentImport I18nHelper i18nHelper,
      ConfigurationService configurationService,
      @ComponentImport ApplicationProperties applicationProperties,
      WorkweekSchemeManagerService workweekSchemeManagerService,
      WorkweekSchemeService workweekSchemeService) {
    super(configurationService, applicationProperties, workweekSchemeService);

    this.i18nHelper = i18nHelper;
    this.workweekSchemeManagerService = workweekSchemeManagerService;
    this.workweekSchemeService = workweekSchemeService;
  }

  @Override
  public boolean hasPermissionsToView() {
    return isLoggedUserInGroup(VmGroup.HR);
  }

  @Override
  public String doExecute() throws Exception {
    // Switching on a null String throws NullPointerException, so a missing action is sent to the
    // parent before the switch.
    if (getAction() == null) {
      return super.doExecute();
    }
    switch (getAction()) {
      case ACTION_EDIT_NAME:
        return executeEditNameAction();
      case ACTION_EDIT_TYPE:
        return executeEditTypeAction();
      case ACTION_EDIT_WORKDAYS:
        return executeEditWorkdaysAction();
      default:
        return super.doExecute();
    }
  }

  private String executeEditNameAction() {
    // The bean starts as a copy of the loaded scheme, so only the name differs from what is
    // stored.
    WorkweekSchemeBean newWorkweekScheme = new WorkweekSchemeBean(getScheme());
    newWorkweekScheme.setName(newSchemeName);
    workweekSchemeManagerService.update(newWorkweekScheme);
    return getRedirectToReferer();
  }

  private String executeEditTypeAction() {
    WorkweekSchemeBean updatedWorkweekScheme = new WorkweekSchemeBean(getScheme());
    // valueOf throws IllegalArgumentException for a value that is not a constant name, and
    // NullPointerException when no type was submitted.
    WorkweekSchemeType newSchemeType = WorkweekSchemeType.valueOf(this.newSchemeType);
    updatedWorkweekScheme.setType(newSchemeType);
    // Switching to uniform minutes sets every working day to the largest value in the scheme.
    // Switching the other way keeps the current minutes.
    if (newSchemeType == WorkweekSchemeType.SAME_WORK_MINUTES_FOR_ALL_DAYS) {
      workweekMinutes = getWorkMinutesWithTheSameMinutesForEachWorkingDay(getScheme());
      updatedWorkweekScheme.setWorkweekMinutes(workweekMinutes);
    }
    workweekSchemeManagerService.update(updatedWorkweekScheme);
    return getRedirectToReferer();
  }

  /**
   * Copies the scheme's minutes and sets each day the scheme reports as working to the largest of
   * all its values, while other days keep theirs. For example, Monday 480 and Tuesday 420 with
   * both working, and the rest 0, give Monday 480 and Tuesday 480. The result also replaces the
   * workweekMinutes field.
   */
  private Map<DayOfWeek, Integer> getWorkMinutesWithTheSameMinutesForEachWorkingDay(
      WorkweekSchemeModel workweekScheme) {
    workweekMinutes = new HashMap<>(workweekScheme.getWorkweekMinutes());
    int maxWorkMinutes = Collections.max(workweekScheme.getWorkweekMinutes().values());
    for (DayOfWeek workingDay : workweekScheme.getWorkingDays()) {
      workweekMinutes.put(workingDay, maxWorkMinutes);
    }
    return workweekMinutes;
  }

  private String executeEditWorkdaysAction() {
    WorkweekSchemeModel workweekSchemeModel = getScheme();
    WorkweekSchemeBean updatedWorkweekScheme = new WorkweekSchemeBean(workweekSchemeModel);
    // A separate-minutes scheme takes the map from the per-day setters as it is, so days that were
    // not submitted are absent from it.
    if (workweekSchemeModel.getType() == WorkweekSchemeType.SEPARATE_WORK_MINUTES_FOR_EACH_DAY) {
      updatedWorkweekScheme.setWorkweekMinutes(workweekMinutes);
    } else {
      // Otherwise a full seven-day map is built, giving each day in workingDays the uniform value
      // and every other day 0. For example, workdays 1 and 5 with 480 minutes give Monday 480,
      // Friday 480 and 0 for the other five days. This local map shadows the field of the same
      // name.
      Map<DayOfWeek, Integer> workweekMinutes =
          Arrays.stream(DayOfWeek.values())
              .collect(
                  Collectors.toMap(
                      day -> day, day -> workingDays.contains(day) ? workMinutesForAllWorkingDays : 0));
      updatedWorkweekScheme.setWorkweekMinutes(workweekMinutes);
    }
    workweekSchemeManagerService.update(updatedWorkweekScheme);
    return getRedirectToReferer();
  }

  @Override
  protected void validate() throws ResultException {
    // Only the name edit has extra checks here, and every action then reaches the parent
    // validation.
    if (getAction() != null) {
      switch (getAction()) {
        case ACTION_EDIT_NAME:
          // A null or whitespace-only name is rejected. Both checks write under the same "error"
          // key.
          if (newSchemeName == null || newSchemeName.trim().length() <= 0) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.schemes.set.name.error.name.empty"));
          }
          // The null guard keeps the lookup from running on a missing name.
          if (newSchemeName != null && workweekSchemeService.isAlreadyExistsWithName(newSchemeName)) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.schemes.add.new.error.name.already.exists",
                        newSchemeName));
          }
          break;

        default:
          break;
      }
    }
    super.validate();
  }

  private Map<DayOfWeek, Integer> initialWorkweekMinutes() {
    Map<DayOfWeek, Integer> initialWorkweekMinutes = new HashMap<>();
    for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
      initialWorkweekMinutes.put(dayOfWeek, 0);
    }
    return initialWorkweekMinutes;
  }

  /**
   * Converts day numbers using ISO numbering, where 1 is Monday and 7 is Sunday. A non-numeric
   * value throws NumberFormatException, and a number outside 1 to 7 throws DateTimeException. Each
   * call replaces the whole list.
   */
  public void setWorkday(String[] workingDayIndexes) {
    workingDays =
        Arrays.stream(workingDayIndexes)
            .map(Integer::parseInt)
            .map(DayOfWeek::of)
            .collect(Collectors.toList());
  }

  /**
   * A non-numeric value throws NumberFormatException, and the field stays 0 if this is never
   * called.
   */
  public void setWorkMinutesForAllWorkingDays(String minutesString) {
    workMinutesForAllWorkingDays = Integer.parseInt(minutesString);
  }

  public boolean getSchemeHasWorkMinutesSameForAllWorkingDays() {
    return getScheme().getType() == WorkweekSchemeType.SAME_WORK_MINUTES_FOR_ALL_DAYS;
  }

  /**
   * Each day setter parses its value into workweekMinutes under that day, replacing any earlier
   * value. A non-numeric string throws NumberFormatException.
   */
  public void setMondayWorkMinutes(String workMinutesString) {
    workweekMinutes.put(DayOfWeek.MONDAY, Integer.parseInt(workMinutesString));
  }

  public void setTuesdayWorkMinutes(String workMinutesString) {
    workweekMinutes.put(DayOfWeek.TUESDAY, Integer.parseInt(workMinutesString));
  }

  public void setWednesdayWorkMinutes(String workMinutesString) {
    workweekMinutes.put(DayOfWeek.WEDNESDAY, Integer.parseInt(workMinutesString));
  }

  public void setThursdayWorkMinutes(String workMinutesString) {
    workweekMinutes.put(DayOfWeek.THURSDAY, Integer.parseInt(workMinutesString));
  }

  public void setFridayWorkMinutes(String workMinutesString) {
    workweekMinutes.put(DayOfWeek.FRIDAY, Integer.parseInt(workMinutesString));
  }

  public void setSaturdayWorkMinutes(String workMinutesString) {
    workweekMinutes.put(DayOfWeek.SATURDAY, Integer.parseInt(workMinutesString));
  }

  public void setSundayWorkMinutes(String workMinutesString) {
    workweekMinutes.put(DayOfWeek.SUNDAY, Integer.parseInt(workMinutesString));
  }

  public void setNewSchemeName(String newSchemeName) {
    this.newSchemeName = newSchemeName;
  }

  public void setNewSchemeType(String newSchemeType) {
    this.newSchemeType = newSchemeType;
  }
}
