/*
 * Base class for the plugin's web actions, adding permission and license gates plus helpers that
 * views use. execute first asks hasPermissionsToView, which subclasses may override and which
 * allows everyone here, then checks the license, returning the matching ACTION_TYPE result string
 * before anything else runs. doExecute then requires browse permission on the configured vacation
 * project. The remaining getters read the shared configuration service, the logged-in user and the
 * current request.
 */
package pl.com.tt.apdc.vacationmanager.core.action;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.tools.generic.MathTool;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationModel;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;

import webwork.action.ActionContext;

public class ActionSupport extends JiraWebActionSupport {

  /**
   * Result names returned by execute; toString yields the result string, such as
   * "invalid-license", not the constant name.
   */
  public enum ACTION_TYPE {
    INVALID_LICENSE("invalid-license"),
    INVALID_PERMISSIONS("invalid-permissions");

    private String actionString;

    ACTION_TYPE(String actionString) {
      this.actionString = actionString;
    }

    @Override
    public String toString() {
      return actionString;
    }
  }

  @Inject
  protected ConfigurationService configurationService;
  @Inject
  protected LicenseService licenseService;
  @Inject
  protected UserManagementService userManagementService;

  private String action;

  public boolean hasPermissionsToView() {
    return true;
  }

  @Override
  public String doDefault() throws Exception {
    super.doDefault();
    // The inherited result is discarded, so the default view always resolves to the "none" result.
    return "none";
  }

  @Override
  public String execute() throws Exception {
    // Permission is checked before the license, so a user without view rights gets
    // invalid-permissions even when the license is also invalid.
    if (!hasPermissionsToView()) {
      return ACTION_TYPE.INVALID_PERMISSIONS.toString();
    } else {
      if (!licenseService.isLicenseValid()) {
        return ACTION_TYPE.INVALID_LICENSE.toString();
      }
    }
    return super.execute();
  }

  @Override
  protected String doExecute() throws Exception {
    if (hasPermissions()) {
      return super.doExecute();
    } else {
      return "permissionviolation";
    }
  }

  @SuppressWarnings("deprecation")
  public boolean hasPermissions() {
    // The project comes from configuration, so permission is judged against the configured
    // vacation project rather than one taken from the request.
    return getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, getProject(),
        getLoggedInUser());
  }

  public String getAction() {
    // A null action is reported as an empty string so views can compare it without a null check.
    return action == null ? "" : action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public ApplicationUser getUser() {
    return getLoggedInUser();
  }

  public boolean isAdmin() {
    return getGlobalPermissionManager().hasPermission(GlobalPermissionKey.ADMINISTER, getUser());
  }

  public String getRedirectToReferer() {
    HttpServletRequest httpServletRequest = ActionContext.getRequest();
    String referer = httpServletRequest.getHeader("referer");
    // Redirects back to the page named in the request's referer header.
    return getRedirect(referer);
  }

  public String getBaseUrl() {
    return getHttpRequest().getContextPath();
  }

  public String getProjectLink() {
    return getBaseUrl() + "/projects/" + configurationService.getConfiguration().getProjectKey();
  }

  public Project getProject() {
    return configurationService.getConfiguration().getProject();
  }

  public ConfigurationService getConfigurationService() {
    return configurationService;
  }

  public ConfigurationModel getConfiguration() {
    return configurationService.getConfiguration();
  }

  public boolean isLoggedUserInGroup(VmGroup group) {
    return userManagementService.isUserInGroup(getLoggedInUser(), group);
  }

  public boolean isLoggedUserInGroup(String group) {
    // The string must match a VmGroup constant name exactly; Enum.valueOf throws
    // IllegalArgumentException otherwise, and NullPointerException for null.
    return isLoggedUserInGroup(VmGroup.valueOf(group));
  }

  public String getAvatarUrl(ApplicationUser user) {
    // The logged-in user is passed alongside the given user, with the small avatar size.
    return userManagementService.getAvatarUrl(getLoggedInUser(), user, Avatar.Size.SMALL);
  }

  public MathTool getMath() {
    return new MathTool();
  }
}
