/*
 * Rest exception fixed to HTTP 400; each constructor hands either a ready error container, or a
 * key, a message and an optional field for a one-entry container, to RestException, which places
 * it in a JSON body.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.exception;

import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;

public class BadRequestRestException extends RestException {

  public BadRequestRestException(ErrorContainerBean errorContainerBean) {
    super(Response.Status.BAD_REQUEST, errorContainerBean);
  }

  public BadRequestRestException(String errorKey, String message) {
    super(Response.Status.BAD_REQUEST, errorKey, message);
  }

  public BadRequestRestException(String errorKey, String message, String field) {
    super(Response.Status.BAD_REQUEST, errorKey, message, field);
  }
}
