/*
 * Guards REST endpoints on three grounds, the license state, the logged-in user's group membership
 * and whether a given user name is the logged-in user, and each failure surfaces as a 401
 * UnauthorizedRestException. Each get...Errors method returns a list that is empty on success, and
 * its validate counterpart throws when that list is not empty.
 * validateUserIsHrAdminOrCurrentlyLogged chains two of these checks.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.configuration.enums.VmGroup;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;
import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorInfoBean;
import pl.com.tt.apdc.vacationmanager.core.rest.enums.PermissionsRestError;
import pl.com.tt.apdc.vacationmanager.core.rest.exception.UnauthorizedRestException;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;

@Named
public class PermissionsRestValidator {

  private final I18nHelper i18nHelper;
  private final UserManagementService userManagementService;
  private final LicenseService licenseService;

  @Inject
  public PermissionsRestValidator(@ComponentImport I18nHelper i18nHelper,
      UserManagementService userManagementService,
      LicenseService licenseService) {
    this.i18nHelper = i18nHelper;
    this.userManagementService = userManagementService;
    this.licenseService = licenseService;
  }

  /**
   * The license failure is the only check with its own error key and is thrown directly rather
   * than collected.
   */
  public void validateLicense() throws UnauthorizedRestException {
    if (!licenseService.isLicenseValid()) {
      throw new UnauthorizedRestException(PermissionsRestError.INVALID_LICENSE.name(),
          i18nHelper.getText("vacationmanager.rest.error.invalid.license"));
    }
  }

  public void validatePermissions(VmGroup... groupPermissions) throws UnauthorizedRestException {
    List<ErrorInfoBean> errors = getPermissionsErrors(groupPermissions);
    if (!errors.isEmpty()) {
      throw new UnauthorizedRestException(new ErrorContainerBean(errors));
    }
  }

  /**
   * Any-of rule: no groups means no restriction and no errors, otherwise the first group holding
   * the logged-in user returns an empty list. With (HR, ADMIN) and a user only in ADMIN, the HR
   * check is false, the ADMIN check is true, and no error is produced. Only when no group matches
   * is a single INVALID_PERMISSIONS entry, without a field, added.
   */
  public List<ErrorInfoBean> getPermissionsErrors(VmGroup... groupPermissions) {
    List<ErrorInfoBean> errors = new ArrayList<>();
    if (groupPermissions.length <= 0) {
      return errors;
    }
    for (VmGroup group : groupPermissions) {
      if (userManagementService.isLoggedUserInGroup(group)) {
        return errors;
      }
    }
    errors.add(new ErrorInfoBean(PermissionsRestError.INVALID_PERMISSIONS.name(),
        i18nHelper.getText("vacationmanager.rest.error.invalid.permissions")));
    return errors;
  }

  public void validateUserIsCurrentlyLogged(String userName) {
    List<ErrorInfoBean> errors = getUserIsCurrentlyLoggedErrors(userName);
    if (!errors.isEmpty()) {
      throw new UnauthorizedRestException(new ErrorContainerBean(errors));
    }
  }

  /**
   * Adds one INVALID_PERMISSIONS entry when userName is not the logged-in user; the key and
   * message match the group failure, so callers cannot tell the two apart by key.
   */
  public List<ErrorInfoBean> getUserIsCurrentlyLoggedErrors(String userName) {
    List<ErrorInfoBean> errors = new ArrayList<>();
    if (!userManagementService.isLoggedUser(userName)) {
      errors.add(
          new ErrorInfoBean(PermissionsRestError.INVALID_PERMISSIONS.name(),
              i18nHelper.getText("vacationmanager.rest.error.invalid.permissions")));
    }
    return errors;
  }

  /**
   * HR or ADMIN members pass whatever userName is given; anyone else passes only when userName is
   * their own.
   */
  public void validateUserIsHrAdminOrCurrentlyLogged(String userName) {
    List<ErrorInfoBean> permissionErrors = getPermissionsErrors(VmGroup.HR, VmGroup.ADMIN);
    if (permissionErrors.isEmpty()) {
      return;
    }
    // Reached only after the group check fails, so HR and admin callers skip the user lookup; when
    // this check also fails, a new single-entry exception is thrown and the group errors are
    // dropped.
    List<ErrorInfoBean> currentlyLoggedErrors = getUserIsCurrentlyLoggedErrors(userName);
    if (!currentlyLoggedErrors.isEmpty()) {
      throw new UnauthorizedRestException(PermissionsRestError.INVALID_PERMISSIONS.name(),
          i18nHelper.getText("vacationmanager.rest.error.invalid.permissions"));
    }
  }
}
