/*
 * Rest exception fixed to HTTP 401, thrown by PermissionsRestValidator when the license, group or
 * logged-user checks fail; its constructors mirror the other rest exceptions, and the no-arg form
 * sends no body.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.exception;

import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;

public class UnauthorizedRestException extends RestException {

  public UnauthorizedRestException() {
    super(Response.Status.UNAUTHORIZED);
  }

  public UnauthorizedRestException(ErrorContainerBean errorContainerBean) {
    super(Response.Status.UNAUTHORIZED, errorContainerBean);
  }

  public UnauthorizedRestException(String errorKey, String message) {
    super(Response.Status.UNAUTHORIZED, errorKey, message);
  }

  public UnauthorizedRestException(String errorKey, String message, String field) {
    super(Response.Status.UNAUTHORIZED, errorKey, message, field);
  }
}
