/*
 * Error keys for failed license and permission checks, sent by name() from
 * PermissionsRestValidator.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.enums;

public enum PermissionsRestError {
  INVALID_LICENSE,
  INVALID_PERMISSIONS;
}
