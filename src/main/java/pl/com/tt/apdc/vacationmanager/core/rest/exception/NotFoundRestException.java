/*
 * Rest exception fixed to HTTP 404 whose constructors mirror the other rest exceptions; the no-arg
 * form produces a response with no body and only the JSON content type.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.exception;

import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;

public class NotFoundRestException extends RestException {

  public NotFoundRestException() {
    super(Response.Status.NOT_FOUND);
  }

  public NotFoundRestException(ErrorContainerBean errorContainerBean) {
    super(Response.Status.NOT_FOUND, errorContainerBean);
  }

  public NotFoundRestException(String errorKey, String message) {
    super(Response.Status.NOT_FOUND, errorKey, message);
  }

  public NotFoundRestException(String errorKey, String message, String field) {
    super(Response.Status.NOT_FOUND, errorKey, message, field);
  }
}
