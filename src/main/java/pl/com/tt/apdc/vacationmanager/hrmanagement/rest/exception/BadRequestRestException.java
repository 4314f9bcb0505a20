/*
 * Builds JAX-RS 400 Bad Request responses carrying a JSON error container, so throwing the
 * exception ends the request with that body.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import pl.com.tt.apdc.vacationmanager.core.rest.bean.ErrorContainerBean;

/**
 * Exception wrapped to Rest Error
 */
public class BadRequestRestException extends WebApplicationException {

    /**
     * The type code and message become the single entry of the ErrorContainerBean sent as the JSON
     * entity.
     */
    public BadRequestRestException(Integer type, String message) {
        super(
                Response.status(Response.Status.BAD_REQUEST)
                        .entity(
                                new ErrorContainerBean()
                                        .add(type, message)
                        )
                        .type(MediaType.APPLICATION_JSON)
                        .build()
        );
    }

    /**
     * Uses type code 1 when the caller supplies only a message.
     */
    public BadRequestRestException(String message) {
        this(1, message);
    }

    /**
     * Sends a bare 400, with no body and no content type.
     */
    public BadRequestRestException() {
        super(Response.status(Response.Status.BAD_REQUEST).build());
    }

}
