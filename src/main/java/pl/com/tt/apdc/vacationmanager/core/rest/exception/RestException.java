/*
 * Turns an HTTP status and error details into a finished JAX-RS Response carried by
 * WebApplicationException, so throwing it from a resource method sends that status with the errors
 * as a JSON body. Because each constructor must pass the Response straight to super, the private
 * static status helpers build it before the exception object exists. Subclasses only fix the
 * status code.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;

public class RestException extends WebApplicationException {

  public RestException(Response.Status status, ErrorContainerBean errorContainerBean) {
    super(status(status, errorContainerBean));
  }

  public RestException(Response.Status status, String errorKey, String message) {
    super(status(status, errorKey, message));
  }

  public RestException(Response.Status status, String errorKey, String message, String field) {
    super(status(status, errorKey, message, field));
  }

  public RestException(Response.Status status) {
    super(status(status));
  }

  /**
   * The container is used as given; an empty one still produces a JSON body with an empty errors
   * list.
   */
  private static Response status(Response.Status status, ErrorContainerBean errorContainerBean) {
    return Response.status(status).entity(errorContainerBean).type(MediaType.APPLICATION_JSON)
        .build();
  }

  /**
   * Builds a new container holding a single entry with no field name.
   */
  private static Response status(Response.Status status, String errorKey, String message) {
    return Response.status(status).entity(new ErrorContainerBean().add(errorKey, message))
        .type(MediaType.APPLICATION_JSON)
        .build();
  }

  private static Response status(Response.Status status, String errorKey, String message,
      String field) {
    // Same as the two-argument form, but the single entry also names the request field at fault.
    return Response.status(status).entity(new ErrorContainerBean().add(errorKey, message, field))
        .type(MediaType.APPLICATION_JSON)
        .build();
  }

  /**
   * No entity is set, so the response carries only the status and the JSON content type header.
   */
  private static Response status(Response.Status status) {
    return Response.status(status).type(MediaType.APPLICATION_JSON).build();
  }


}
