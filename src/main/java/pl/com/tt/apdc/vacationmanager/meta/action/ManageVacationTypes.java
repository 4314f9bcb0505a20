/*
 * Backs the admin page that lists vacation types; only admins can open it, and only once a project
 * is set in the plugin configuration. The page reads its data through getters and helper methods.
 * These supply the types from VacationTypeFinder, a per-type definition check from
 * VacationTypeManager, configuration errors, minute options with their labels, and dates
 * reformatted for display.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationValidationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeFinder;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationTypeManager;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.utils.MinutesSelectionUtils;

/**
 * Action that takes care of managing the vacation kinds.
 */
@Scanned
public class ManageVacationTypes extends ActionSupport {

  /**
   * Output pattern used by formatDate: month and day with two digits each, and no year.
   */
  private static final String OUTPUT_DATE_FORMAT = "MM-dd";

  private final VacationTypeFinder vacationKindFinder;
  private final VacationTypeManager vacationKindManager;
  private final ConfigurationValidationService configurationValidationService;
  private final MinutesSelectionUtils minutesSelectionUtils;

  /**
   * Instantiates a new Manage vacation types.
   *
   * @param vacationKindFinder the vacation kind finder
   */
  @Inject
  public ManageVacationTypes(final VacationTypeFinder vacationKindFinder,
                             final VacationTypeManager vacationKindManager,
                             final ConfigurationValidationService configurationValidationService,
                             final MinutesSelectionUtils minutesSelectionUtils) {
    this.vacationKindFinder = vacationKindFinder;
    this.vacationKindManager = vacationKindManager;
    this.configurationValidationService = configurationValidationService;
    this.minutesSelectionUtils = minutesSelectionUtils;
  }

  @Override
  public boolean hasPermissionsToView() {
    // Without a configured project the page cannot be viewed, even by admins.
    return isAdmin() && configurationService.getConfiguration().getProject() != null;
  }

  @Override
  public String doDefault() throws Exception {
    super.doDefault();
    // The superclass result is not used; "success" is always returned, so the listing view renders
    // on a default request.
    return "success";
  }

  @Override
  protected void doValidation() {
    // Adds no checks of its own; validation is whatever ActionSupport does.
    super.doValidation();
  }

  /**
   * Gets all defined vacation kinds.
   *
   * @return the vacation kinds
   */
  public List<VacationTypeModel> getVacationKinds() {
    return vacationKindFinder.getAll();
  }

  /**
   * Has definitions boolean.
   *
   * @param vacationKind the vacation kind
   * @return the boolean
   */
  public Boolean hasDefinitions(VacationTypeModel vacationKind) {
    // Called per vacation type, so the page can ask about each row separately.
    return vacationKindManager.hasDefinitions(vacationKind);
  }

  public Collection<String> getConfigurationErrors() {
    return configurationValidationService.getIssueTypesConfigurationErrors();
  }

  public List<Integer> getMinutesOptions() {
    return minutesSelectionUtils.getMinutesOptionsForTwelveHoursWithStep();
  }

  public String getTimeLabel(final int minutes){
    return minutesSelectionUtils.getTimeLabel(minutes);
  }

  public String formatDate(String dateString) {
    // Any null result from DateConverter becomes an empty string, so the page never receives null
    // from this method.
    return Optional.ofNullable(DateConverter.reformatStringDate(dateString, OUTPUT_DATE_FORMAT)).orElse("");
  }

}
