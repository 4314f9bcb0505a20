/*
 * Shows one workweek scheme picked by schemeId, together with all schemes and the default one, and
 * derives display values from its per-day minutes. setSchemeId loads the scheme at once, so every
 * getter that reads it relies on setSchemeId having been called first. execute returns ERROR when
 * no scheme has the id. EditWorkweekScheme builds its edits on this loaded scheme.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.action;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

@Scanned
public class ViewWorkweekScheme extends ActionSupport {

  private final ConfigurationService configurationService;
  private final ApplicationProperties applicationProperties;
  private final WorkweekSchemeService workweekSchemeService;

  private Integer schemeId;
  /**
   * Null when no scheme matches schemeId.
   */
  private WorkweekSchemeModel scheme;

  @Inject
  public ViewWorkweekScheme(
      ConfigurationService configurationService,
      @ComponentImport ApplicationProperties applicationProperties,
      WorkweekSchemeService workweekSchemeService) {
    this.configurationService = configurationService;
    this.applicationProperties = applicationProperties;
    this.workweekSchemeService = workweekSchemeService;
  }

  @Override
  public boolean hasPermissionsToView() {
    return isLoggedUserInGroup(VmGroup.HR) || isLoggedUserInGroup(VmGroup.SUPERVISORS);
  }

  @Override
  public String execute() throws Exception {
    if (!workweekSchemeService.getById(getSchemeId()).isPresent()) {
      return ERROR;
    }
    return super.execute();
  }

  public List<WorkweekSchemeModel> getAllWorkweekSchemes() {
    return workweekSchemeService.getAll();
  }

  public boolean isMondayFirstDay() {
    return applicationProperties.getOption("jira.date.time.picker.use.iso8061");
  }

  public WorkweekSchemeModel getScheme() {
    return scheme;
  }

  public Integer getSchemeId() {
    return schemeId;
  }

  public void setSchemeId(Integer schemeId) {
    this.schemeId = schemeId;
    // Loading here rather than in execute makes the scheme available to every later getter and to
    // the subclass's edits.
    scheme = workweekSchemeService.getById(schemeId).orElse(null);
  }

  public WorkweekSchemeModel getDefaultWorkweekScheme() {
    return configurationService.getConfiguration().getDefaultWorkweekScheme();
  }

  public List<Integer> getWorkweekMinutes() {
    return scheme.getWorkweekMinutesList();
  }

  public int getWorkMinutesForAllDays() {
    // Takes the first positive value in list order, or 0 when no day has minutes. In a
    // uniform-minutes scheme every working day holds the same value, so that one value stands for
    // all.
    return getWorkweekMinutes().stream().filter(minutes -> minutes > 0).findFirst().orElse(0);
  }

  public int getFullWorkHoursSum() {
    // Sums every day's minutes and rounds down to whole hours. For example, five days of 486
    // minutes sum to 2430, which is 40.5 hours and is returned as 40.
    int workMinutesSum = getWorkweekMinutes().stream().mapToInt(Integer::intValue).sum();

    return (int) Math.floor(workMinutesSum / 60.0);
  }
}
