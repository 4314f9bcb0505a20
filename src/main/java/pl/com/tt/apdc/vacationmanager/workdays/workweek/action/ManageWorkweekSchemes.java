/*
 * Lists all workweek schemes and handles three actions on them: adding a named scheme of a chosen
 * type, copying an existing scheme under a new name, and deleting a scheme. validate checks the
 * submitted name and scheme id for each action and records its errors. Add and copy redirect to
 * the edit page of the resulting scheme. Delete, no action and unknown actions fall through to
 * rendering the list. The page reads the schemes, the default scheme and per-scheme user counts
 * through the getters, and HR and supervisors may use it.
 */
package pl.com.tt.apdc.vacationmanager.workdays.workweek.action;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.team.enums.TeamRole;
import pl.com.tt.apdc.vacationmanager.team.service.TeamService;
import pl.com.tt.apdc.vacationmanager.vacmanuser.service.VacmanUserService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeModel;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.WorkweekSchemeType;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.model.bean.WorkweekSchemeBean;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeManagerService;
import pl.com.tt.apdc.vacationmanager.workdays.workweek.service.WorkweekSchemeService;

import webwork.action.ResultException;

@Scanned
public class ManageWorkweekSchemes extends ActionSupport {

  public static final String ACTION_ADD = "add";
  public static final String ACTION_COPY = "copy";
  public static final String ACTION_DELETE = "delete";
  private final I18nHelper i18nHelper;
  private final ConfigurationService configurationService;
  private final VacmanUserService vacmanUserService;
  private final WorkweekSchemeService workweekSchemeService;
  private final WorkweekSchemeManagerService workweekSchemeManagerService;

  private final TeamService teamService;

  /**
   * Identifies the source scheme for copy and the target for delete.
   */
  private Integer schemeId;

  private String newSchemeName;
  private WorkweekSchemeType newSchemeType;

  @Inject
  public ManageWorkweekSchemes(
      @ComponentImport I18nHelper i18nHelper,
      ConfigurationService configurationService,
      VacmanUserService vacmanUserService,
      WorkweekSchemeService workweekSchemeService,
      WorkweekSchemeManagerService workweekSchemeManagerService,
      TeamService teamService) {
    this.i18nHelper = i18nHelper;
    this.configurationService = configurationService;
    this.vacmanUserService = vacmanUserService;
    this.workweekSchemeService = workweekSchemeService;
    this.workweekSchemeManagerService = workweekSchemeManagerService;
    this.teamService = teamService;
  }

  @Override
  public boolean hasPermissionsToView() {
    return isLoggedUserInGroup(VmGroup.HR) || isLoggedUserInGroup(VmGroup.SUPERVISORS);
  }

  @Override
  public String doExecute() throws Exception {
    if (getAction() != null) {
      switch (getAction()) {
        case ACTION_ADD:
          // A new scheme carries only a name and a type, and its minutes are set on the edit page
          // the redirect opens.
          WorkweekSchemeBean newSchemeBean = new WorkweekSchemeBean();
          newSchemeBean.setName(newSchemeName);
          newSchemeBean.setType(newSchemeType);
          WorkweekSchemeModel newScheme = workweekSchemeManagerService.create(newSchemeBean);
          return getRedirect("VacationManager.EditWorkweekScheme.jspa?schemeId=" + newScheme.getId());

        case ACTION_COPY:
          // get() throws NoSuchElementException when no scheme has this id, the case that validate
          // reports as an error.
          WorkweekSchemeModel copiedScheme = workweekSchemeManagerService
              .duplicate(workweekSchemeService.getById(schemeId).get(), newSchemeName);
          return getRedirect("VacationManager.EditWorkweekScheme.jspa?schemeId=" + copiedScheme.getId());

        case ACTION_DELETE:
          // After deleting, control leaves the switch, so the list is rendered again.
          workweekSchemeManagerService.delete(workweekSchemeService.getById(schemeId).get());
          break;

        default:
          break;
      }
    }
    return super.doExecute();
  }

  @Override
  protected void validate() throws ResultException {
    if (getAction() != null) {
      switch (getAction()) {
        case ACTION_ADD:
          // Adding needs a non-blank name that no scheme already uses. Both messages are put under
          // the same "error" key.
          if (newSchemeName == null || newSchemeName.trim().length() <= 0) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.schemes.set.name.error.name.empty"));
          }
          if (newSchemeName != null && workweekSchemeService.isAlreadyExistsWithName(newSchemeName)) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.schemes.add.new.error.name.already.exists",
                        newSchemeName));
          }
          break;

        case ACTION_COPY:
          // Copying needs an existing source scheme as well as a valid new name.
          if (!workweekSchemeService.getById(schemeId).isPresent()) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.schemes.copy.error.no.source", schemeId));
          }
          if (newSchemeName == null || newSchemeName.trim().length() <= 0) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.schemes.set.name.error.name.empty"));
          }

          if (newSchemeName != null && workweekSchemeService.isAlreadyExistsWithName(newSchemeName)) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.workweek.schemes.add.new.error.name.already.exists",
                        newSchemeName));
          }

          break;

        case ACTION_DELETE:
          if (!workweekSchemeService.getById(schemeId).isPresent()) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.schemes.delete.error.no.scheme", schemeId));
            // Stopping here when the scheme is missing means the default-scheme check below never
            // calls get() on an empty Optional.
            break;
          }
          // The scheme set as default in the configuration cannot be deleted. Objects.equals keeps
          // the comparison from throwing when either id is null.
          if (Objects.equals(workweekSchemeService.getById(schemeId).get().getId(),
              configurationService.getConfiguration().getDefaultWorkweekSchemeId())) {
            getErrors()
                .put(
                    "error",
                    i18nHelper.getText(
                        "vacationmanager.action.manage.schemes.delete.error.cannot.delete.default.scheme"));
          }
          break;

        default:
          break;
      }
    }
    super.validate();
  }

  public WorkweekSchemeModel getDefaultWorkweekScheme() {
    return configurationService.getConfiguration().getDefaultWorkweekScheme();
  }

  public List<WorkweekSchemeModel> getAllWorkweekSchemes() {
    return workweekSchemeService.getAll();
  }

  /**
   * Counts users assigned to the scheme who hold the USER team role, so users without that role
   * are left out. The stream count is a long narrowed to int.
   */
  public Integer getSchemeUsersCount(WorkweekSchemeModel scheme) {
    return (int) vacmanUserService.getByWorkweekScheme(scheme).stream()
        .filter(vacmanUser -> teamService.isUserHasTeamRole(vacmanUser.getUser(), TeamRole.USER))
        .count();
  }

  public Integer getSchemeId() {
    return schemeId;
  }

  public void setSchemeId(Integer schemeId) {
    this.schemeId = schemeId;
  }

  public String getNewSchemeName() {
    return newSchemeName;
  }

  public void setNewSchemeName(String newSchemeName) {
    this.newSchemeName = newSchemeName;
  }

  public void setNewSchemeType(String newSchemeType) {
    // The type is converted as soon as it is set, so an unknown name throws
    // IllegalArgumentException here and a null one throws NullPointerException.
    this.newSchemeType = WorkweekSchemeType.valueOf(newSchemeType);
  }
}
